/*
 * Response message with no fields of its own, built with the fixed value 56 and an optional
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetFilterStatusResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetFilterStatusResponse.ownClass != null ? SetFilterStatusResponse.ownClass : (SetFilterStatusResponse.ownClass = SetFilterStatusResponse.classForName("com.cisco.ma.service.client.protocol.SetFilterStatusResponse"))));
    /**
     * Left without an initializer, so the class reference stored during the serializableFields
     * initializer survives.
     */
    static Class ownClass;
    
    public SetFilterStatusResponse() {
        super(56);
    }

    /**
     * Here 56 comes first and the sequence number second.
     */
    public SetFilterStatusResponse(int sequenceNumber) {
        super(56, sequenceNumber);
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    static  Class classForName(String s)	{
		try {				
			return Class.forName(s);	  
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());	  
		}							
	}
}
