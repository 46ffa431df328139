/*
 * Request message carrying a user ID and an availability flag; both constructors pass the
 * superclass a sequence number and the fixed value 42, and the field metadata is computed once per
 * class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetAssistantAvailableStatusRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetAssistantAvailableStatusRequest.ownClass != null ? SetAssistantAvailableStatusRequest.ownClass : (SetAssistantAvailableStatusRequest.ownClass = SetAssistantAvailableStatusRequest.classForName("com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest"))));
    public String userID;
    public boolean available;
    /**
     * Has no initializer, so the value stored here while serializableFields is initialized above
     * is not overwritten with null afterwards.
     */
    static Class ownClass;
    
    public SetAssistantAvailableStatusRequest() {
        super(0, 42);
    }

    public SetAssistantAvailableStatusRequest(int sequenceNumber, String userID, boolean available) {
        super(sequenceNumber, 42);
        this.userID = userID;
        this.available = available;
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
