/*
 * Response message with no fields of its own, created with the fixed value 60 and optionally a
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetSACStatusResponse extends Response {

    /**
     * Evaluated once, when the class is initialized; the result is shared by every instance.
     */
    private static final Field[] serializableFields = 
        calculateSerializableFields((SetSACStatusResponse.ownClass != null ? SetSACStatusResponse.ownClass : (SetSACStatusResponse.ownClass = SetSACStatusResponse.classForName("com.cisco.ma.service.client.protocol.SetSACStatusResponse"))));
    static Class ownClass;
    
    public SetSACStatusResponse() {
        super(60);
    }

    public SetSACStatusResponse(int sequenceNumber) {
        super(60, sequenceNumber);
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
