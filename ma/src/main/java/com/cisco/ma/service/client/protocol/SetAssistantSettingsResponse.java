/*
 * Response message with no fields of its own, built with the fixed value 105 and an optional
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetAssistantSettingsResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetAssistantSettingsResponse.ownClass != null ? SetAssistantSettingsResponse.ownClass : (SetAssistantSettingsResponse.ownClass = SetAssistantSettingsResponse.classForName("com.cisco.ma.service.client.protocol.SetAssistantSettingsResponse"))));
    static Class ownClass;
    
    public SetAssistantSettingsResponse() {
        super(105);
    }

    /**
     * The order here is the value first, then the sequence number, whereas the request
     * constructors pass the sequence number first.
     */
    public SetAssistantSettingsResponse(int sequenceNumber) {
        super(105, sequenceNumber);
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * A failure to find the class surfaces as NoClassDefFoundError carrying the original message.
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
