/*
 * Response message with no fields of its own; the constructors pass 43 to the superclass, followed
 * by the sequence number when one is given.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetAssistantAvailableStatusResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetAssistantAvailableStatusResponse.ownClass != null ? SetAssistantAvailableStatusResponse.ownClass : (SetAssistantAvailableStatusResponse.ownClass = SetAssistantAvailableStatusResponse.classForName("com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse"))));
    static Class ownClass;
    
    public SetAssistantAvailableStatusResponse() {
        super(43);
    }

    public SetAssistantAvailableStatusResponse(int sequenceNumber) {
        super(43, sequenceNumber);
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so this can be called from a static
     * initializer, where checked exceptions are not allowed.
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
