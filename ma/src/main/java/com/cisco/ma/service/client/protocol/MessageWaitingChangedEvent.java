/*
 * Signals a change in a user's mwiEnabled flag, carried with the user ID in an Event built with
 * the constant 92.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class MessageWaitingChangedEvent extends Event
{
    public String userID;
    public boolean mwiEnabled;

    public MessageWaitingChangedEvent()
    {
        // mwiEnabled defaults to false in this form, so an unset flag and a disabled one look
        // alike.
        super(92);
    }

    public MessageWaitingChangedEvent(String userID, boolean mwiEnabled)
    {
        super(92);
        this.userID = userID;
        this.mwiEnabled = mwiEnabled;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(MessageWaitingChangedEvent.cachedClass == null ? MessageWaitingChangedEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.MessageWaitingChangedEvent") : MessageWaitingChangedEvent.cachedClass);

	/**
	 * Hands back the one shared static array, not a copy, so a caller that writes into it changes
	 * the list for every instance.
	 */
	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);       
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
