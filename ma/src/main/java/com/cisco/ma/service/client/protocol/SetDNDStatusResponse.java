/*
 * Response message with no fields of its own, created with the fixed value 62 and, in the second
 * constructor, a sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetDNDStatusResponse extends Response {

    /**
     * The conditional looks up the class only while ownClass is still null and stores the result,
     * so later reads reuse it.
     */
    private static final Field[] serializableFields = 
        calculateSerializableFields((SetDNDStatusResponse.ownClass != null ? SetDNDStatusResponse.ownClass : (SetDNDStatusResponse.ownClass = SetDNDStatusResponse.classForName("com.cisco.ma.service.client.protocol.SetDNDStatusResponse"))));
    static Class ownClass;
    
    public SetDNDStatusResponse() {
        super(62);
    }

    public SetDNDStatusResponse(int sequenceNumber) {
        super(62, sequenceNumber);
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
