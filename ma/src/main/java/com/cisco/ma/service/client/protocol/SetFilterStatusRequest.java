/*
 * Request message carrying a user ID and a boolean status under the fixed value 55; the static
 * field array is computed once through a name lookup of this class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetFilterStatusRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetFilterStatusRequest.ownClass != null ? SetFilterStatusRequest.ownClass : (SetFilterStatusRequest.ownClass = SetFilterStatusRequest.classForName("com.cisco.ma.service.client.protocol.SetFilterStatusRequest"))));
    public String userID;
    public boolean status;
    static Class ownClass;
    
    /**
     * Sequence number 0 is used, with userID null and status false until assigned.
     */
    public SetFilterStatusRequest() {
        super(0, 55);
    }

    public SetFilterStatusRequest(int sequenceNumber, String userID, boolean status) {
        super(sequenceNumber, 55);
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
