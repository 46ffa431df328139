/*
 * Asks for a manager's data by line number; its field list is resolved once, when the class
 * initializes, and is shared by all instances.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerDataRequest extends Request
{
    public String lineNumber;

    public ManagerDataRequest()
    {
        super(0, 65);
    }

    public ManagerDataRequest(int sequenceNumber, String lineNumber)
    {
        super(sequenceNumber, 65);
        this.lineNumber = lineNumber;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerDataRequest.cachedClass == null ? ManagerDataRequest.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerDataRequest") : ManagerDataRequest.cachedClass);

	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an unchecked error,
     * which is what lets the static field initializer above call this method.
     */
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
