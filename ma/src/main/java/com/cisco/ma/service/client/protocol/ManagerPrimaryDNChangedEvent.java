/*
 * Reports a new primary DN for a manager as an Event built with the constant 45, carrying only the
 * manager ID and the new DN.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerPrimaryDNChangedEvent extends Event
{
    public String mgrID;
    public String newPrimaryDN;

    public ManagerPrimaryDNChangedEvent()
    {
        super(45);
    }

    public ManagerPrimaryDNChangedEvent(String mgrID, String newPrimaryDN)
    {
        super(45);
        this.mgrID = mgrID;
        this.newPrimaryDN = newPrimaryDN;
    }
    
    /**
     * Evaluated once during class initialization; if the string no longer matches this class's
     * package and name, initialization fails with NoClassDefFoundError.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerPrimaryDNChangedEvent.cachedClass == null ? ManagerPrimaryDNChangedEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerPrimaryDNChangedEvent") : ManagerPrimaryDNChangedEvent.cachedClass);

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
