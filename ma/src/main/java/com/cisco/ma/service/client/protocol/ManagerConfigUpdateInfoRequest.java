/*
 * Holds a manager configuration update request: a user ID and an array of ManagerConfigManagerData
 * entries. Its field list is computed once per class by
 * ProtocolElement.calculateSerializableFields and is handed out through getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerConfigUpdateInfoRequest extends Request
{
    public String userID;
    public ManagerConfigManagerData[] managers;

    public ManagerConfigUpdateInfoRequest()
    {
        // Passes 0 where the other constructor passes the caller's sequence number, and leaves
        // both fields null until they are assigned.
        super(0, 79);
    }

    public ManagerConfigUpdateInfoRequest(int sequenceNumber, String userID, ManagerConfigManagerData[] managers)
    {
        super(sequenceNumber, 79);
        this.userID = userID;
        // The array reference is kept, not copied, so later edits by the caller show up in this
        // request.
        this.managers = managers;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerConfigUpdateInfoRequest.cachedClass == null ? ManagerConfigUpdateInfoRequest.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoRequest") : ManagerConfigUpdateInfoRequest.cachedClass);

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
