/*
 * Request message carrying a user ID and a boolean status under the fixed value 61; its field
 * array is built once at class initialization and shared by all instances.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetDNDStatusRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetDNDStatusRequest.ownClass != null ? SetDNDStatusRequest.ownClass : (SetDNDStatusRequest.ownClass = SetDNDStatusRequest.classForName("com.cisco.ma.service.client.protocol.SetDNDStatusRequest"))));
    public String userID;
    public boolean status;
    static Class ownClass;
    
    public SetDNDStatusRequest() {
        super(0, 61);
    }

    public SetDNDStatusRequest(int sequenceNumber, String userID, boolean status) {
        super(sequenceNumber, 61);
        this.userID = userID;
        this.status = status;
    }
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * NoClassDefFoundError is an Error, so if it is thrown during static initialization it
     * propagates as is instead of being wrapped in ExceptionInInitializerError.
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
