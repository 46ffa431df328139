/*
 * Request message carrying a user ID and a filter mode given as a string, tagged with the fixed
 * value 57; the constructors set the public fields directly, and the field metadata comes from the
 * shared static array.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetFilterModeStatusRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetFilterModeStatusRequest.ownClass != null ? SetFilterModeStatusRequest.ownClass : (SetFilterModeStatusRequest.ownClass = SetFilterModeStatusRequest.classForName("com.cisco.ma.service.client.protocol.SetFilterModeStatusRequest"))));
    public String userID;
    public String filterMode;
    static Class ownClass;
    
    public SetFilterModeStatusRequest() {
        super(0, 57);
    }

    /**
     * Stores the arguments as given, with no checks, so null values are kept.
     */
    public SetFilterModeStatusRequest(int sequenceNumber, String userID, String filterMode) {
        super(sequenceNumber, 57);
        this.userID = userID;
        this.filterMode = filterMode;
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
