/*
 * Reports a new intercom DN for a manager, together with a device name, as an Event built with the
 * constant 46; its serializable field list is computed once, when the class initializes.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerIntercomDNChangedEvent extends Event
{
    public String mgrID;
    public String newIntercomDN;
    public String newDeviceName;

    public ManagerIntercomDNChangedEvent()
    {
        super(46);
    }

    /**
     * All three parameters are Strings, so swapping two of them at a call site compiles without
     * complaint; callers must keep the order mgrID, newIntercomDN, newDeviceName.
     */
    public ManagerIntercomDNChangedEvent(String mgrID, String newIntercomDN, String newDeviceName)
    {
        super(46);
        this.mgrID = mgrID;
        this.newIntercomDN = newIntercomDN;
        this.newDeviceName = newDeviceName;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerIntercomDNChangedEvent.cachedClass == null ? ManagerIntercomDNChangedEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerIntercomDNChangedEvent") : ManagerIntercomDNChangedEvent.cachedClass);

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
