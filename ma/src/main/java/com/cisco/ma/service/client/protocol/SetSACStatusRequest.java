/*
 * Request message carrying a user ID and a boolean status under the fixed value 59, with the field
 * array built once during class initialization.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetSACStatusRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetSACStatusRequest.ownClass != null ? SetSACStatusRequest.ownClass : (SetSACStatusRequest.ownClass = SetSACStatusRequest.classForName("com.cisco.ma.service.client.protocol.SetSACStatusRequest"))));
    public String userID;
    public boolean status;
    static Class ownClass;
    
    public SetSACStatusRequest() {
        super(0, 59);
    }

    /**
     * Passes the sequence number first and 59 second to the superclass, then stores the two
     * fields.
     */
    public SetSACStatusRequest(int sequenceNumber, String userID, boolean status) {
        super(sequenceNumber, 59);
        this.userID = userID;
        this.status = status;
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
