/*
 * Wraps a single loginData string in a Request built with the constant 83 and the caller's
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class PKAuthenticateRequest extends Request
{
    public String loginData;

    public PKAuthenticateRequest()
    {
        super(0, 83);
    }

    public PKAuthenticateRequest(int sequenceNumber, String loginData)
    {
        super(sequenceNumber, 83);
        // The string is stored exactly as passed; no check for null or empty happens here.
        this.loginData = loginData;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(PKAuthenticateRequest.cachedClass == null ? PKAuthenticateRequest.cachedClass = classForName("com.cisco.ma.service.client.protocol.PKAuthenticateRequest") : PKAuthenticateRequest.cachedClass);

	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    /**
     * A missing class becomes a NoClassDefFoundError that carries the original exception's message
     * but not its stack.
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
