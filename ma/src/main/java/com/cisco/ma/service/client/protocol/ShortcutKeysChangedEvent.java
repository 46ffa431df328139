/*
 * Event message carrying a user ID and a shortcut keys string; both constructors pass only the
 * fixed value 44 to the superclass, with no sequence number, and the field array is computed once
 * per class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ShortcutKeysChangedEvent extends Event {

    private static final Field[] serializableFields = 
        calculateSerializableFields((ShortcutKeysChangedEvent.ownClass != null ? ShortcutKeysChangedEvent.ownClass : (ShortcutKeysChangedEvent.ownClass = ShortcutKeysChangedEvent.classForName("com.cisco.ma.service.client.protocol.ShortcutKeysChangedEvent"))));
    public String userID;
    public String shortcutKeys;
    static Class ownClass;
    
    /**
     * Leaves userID and shortcutKeys null.
     */
    public ShortcutKeysChangedEvent() {
        super(44);
    }

    public ShortcutKeysChangedEvent(String userID, String shortcutKeys) {
        super(44);
        this.userID = userID;
        this.shortcutKeys = shortcutKeys;
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    static  Class classForName(String s)	{
		try {				
			return Class.forName(s);	  
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());	  
		}							
	}
}
