/*
 * Response message with no fields of its own, created with the fixed value 23 and an optional
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class TransferToVoiceMailResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((TransferToVoiceMailResponse.ownClass != null ? TransferToVoiceMailResponse.ownClass : (TransferToVoiceMailResponse.ownClass = TransferToVoiceMailResponse.classForName("com.cisco.ma.service.client.protocol.TransferToVoiceMailResponse"))));
    static Class ownClass;
    
    public TransferToVoiceMailResponse() {
        super(23);
    }

    /**
     * Passes 23 before the sequence number.
     */
    public TransferToVoiceMailResponse(int sequenceNumber) {
        super(23, sequenceNumber);
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping only its message.
     */
    static  Class classForName(String s)	{
		try {				
			return Class.forName(s);	  
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());	  
		}							
	}
}
