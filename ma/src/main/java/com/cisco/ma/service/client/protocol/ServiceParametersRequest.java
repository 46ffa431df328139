/*
 * Asks for service parameters; it carries nothing but the sequence number and the constant 75
 * passed to Request.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ServiceParametersRequest extends Request
{
    public ServiceParametersRequest()
    {
        // Passes 0 in the sequence number position, with the same constant 75 as the other
        // constructor.
        super(0, 75);
    }

    public ServiceParametersRequest(int sequenceNumber)
    {
        super(sequenceNumber, 75);
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ServiceParametersRequest.cachedClass == null ? ServiceParametersRequest.cachedClass = classForName("com.cisco.ma.service.client.protocol.ServiceParametersRequest") : ServiceParametersRequest.cachedClass);

	Field[] getSerializableFields()
	{
	    // Returns the static array shared by all instances.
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
