/*
 * Response message with no fields of its own, created with the fixed value 70 and an optional
 * sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetImmediateDivertSettingsResponse extends Response {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetImmediateDivertSettingsResponse.ownClass != null ? SetImmediateDivertSettingsResponse.ownClass : (SetImmediateDivertSettingsResponse.ownClass = SetImmediateDivertSettingsResponse.classForName("com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsResponse"))));
    static Class ownClass;
    
    public SetImmediateDivertSettingsResponse() {
        super(70);
    }

    public SetImmediateDivertSettingsResponse(int sequenceNumber) {
        super(70, sequenceNumber);
    }
    
    /**
     * Returns the class-wide array rather than a copy, so each instance yields the same reference.
     */
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * The name passed is this class's own, so the lookup resolves to the class that is already
     * being initialized.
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
