/*
 * Replies to a PK authentication request with no fields of its own: only the constant 84 and, in
 * the second constructor, a sequence number are handed to Response.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class PKAuthenticateResponse extends Response
{
    public PKAuthenticateResponse()
    {
        super(84);
    }

    public PKAuthenticateResponse(int sequenceNumber)
    {
        super(84, sequenceNumber);
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(PKAuthenticateResponse.cachedClass == null ? PKAuthenticateResponse.cachedClass = classForName("com.cisco.ma.service.client.protocol.PKAuthenticateResponse") : PKAuthenticateResponse.cachedClass);

	/**
	 * Every call returns the same array, built when the class initializes.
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
