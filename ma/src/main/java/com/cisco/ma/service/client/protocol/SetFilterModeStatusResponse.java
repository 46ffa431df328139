/*
 * Response message with no fields of its own, created with the fixed value 58 and an optional
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetFilterModeStatusResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetFilterModeStatusResponse.ownClass != null ? SetFilterModeStatusResponse.ownClass : (SetFilterModeStatusResponse.ownClass = SetFilterModeStatusResponse.classForName("com.cisco.ma.service.client.protocol.SetFilterModeStatusResponse"))));
    static Class ownClass;
    
    /**
     * No sequence number is passed here.
     */
    public SetFilterModeStatusResponse() {
        super(58);
    }

    public SetFilterModeStatusResponse(int sequenceNumber) {
        super(58, sequenceNumber);
    }
    
    /**
     * Package-private, so only code in this package reads the field array computed once for the
     * class.
     */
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
