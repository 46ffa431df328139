/*
 * Request message carrying an int type and a target DN string under the fixed value 69, with no
 * user ID field; its field array is computed once per class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetImmediateDivertSettingsRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetImmediateDivertSettingsRequest.ownClass != null ? SetImmediateDivertSettingsRequest.ownClass : (SetImmediateDivertSettingsRequest.ownClass = SetImmediateDivertSettingsRequest.classForName("com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsRequest"))));
    public int type;
    public String targetDN;
    static Class ownClass;
    
    /**
     * Sequence number 0, with type 0 and targetDN null.
     */
    public SetImmediateDivertSettingsRequest() {
        super(0, 69);
    }

    /**
     * The type is stored as passed; no range is enforced here.
     */
    public SetImmediateDivertSettingsRequest(int sequenceNumber, int type, String targetDN) {
        super(sequenceNumber, 69);
        this.type = type;
        this.targetDN = targetDN;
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
