/*
 * Request message carrying a call ID and a manager ID, both strings, under the fixed value 22; the
 * field array is computed once at class initialization.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class TransferToVoiceMailRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((TransferToVoiceMailRequest.ownClass != null ? TransferToVoiceMailRequest.ownClass : (TransferToVoiceMailRequest.ownClass = TransferToVoiceMailRequest.classForName("com.cisco.ma.service.client.protocol.TransferToVoiceMailRequest"))));
    public String callID;
    public String managerID;
    static Class ownClass;

    /**
     * Sequence number 0, with callID and managerID null.
     */
    public TransferToVoiceMailRequest() {
        super(0, 22);
    }

    /**
     * Both IDs are stored as given, without validation.
     */
    public TransferToVoiceMailRequest(int sequenceNumber, String callID, String managerID) {
        super(sequenceNumber, 22);
        this.callID = callID;
        this.managerID = managerID;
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
