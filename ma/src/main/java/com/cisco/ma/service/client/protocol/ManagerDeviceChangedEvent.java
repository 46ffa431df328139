/*
 * Announces that a manager's device has changed, carrying the manager ID and the new device name.
 * Unlike the request and response classes, it takes no sequence number, only the constant 112
 * passed to the Event superclass.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public class ManagerDeviceChangedEvent extends Event
{
    public String managerID;
    public String newDeviceName;

    public ManagerDeviceChangedEvent()
    {
        super(112);
    }

    public ManagerDeviceChangedEvent(String managerID, String newDeviceName)
    {
     // Both constructors pass the same constant, so the two forms differ only in whether the two
     // strings start out null.
     super(112);
     this.managerID = managerID;
     this.newDeviceName = newDeviceName;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerDeviceChangedEvent.cachedClass == null ? ManagerDeviceChangedEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerDeviceChangedEvent") : ManagerDeviceChangedEvent.cachedClass);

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
