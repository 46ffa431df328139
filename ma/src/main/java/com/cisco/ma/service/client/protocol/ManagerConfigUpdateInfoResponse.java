/*
 * Carries the reply to a manager configuration update and holds no data of its own beyond what the
 * Response superclass keeps from the constant 80 and a sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerConfigUpdateInfoResponse extends Response
{
    public ManagerConfigUpdateInfoResponse()
    {
        super(80);
    }

    public ManagerConfigUpdateInfoResponse(int sequenceNumber)
    {
        // The argument order here is the constant first, then the sequence number, which is the
        // reverse of the Request constructors.
        super(80, sequenceNumber);
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerConfigUpdateInfoResponse.cachedClass == null ? ManagerConfigUpdateInfoResponse.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoResponse") : ManagerConfigUpdateInfoResponse.cachedClass);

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
