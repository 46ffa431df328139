/*
 * A request that carries one userID and passes the constant 15 to Request after the sequence
 * number. It shares a field array calculated once from the class when static initialization runs.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantLogoutRequest extends Request
{
    public String userID;
    
    /**
     * Static initializers run top to bottom, so assistantLogoutRequestClass is null at this point
     * and is set by the classForName call inside the ternary.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantLogoutRequest.assistantLogoutRequestClass == null ? (AssistantLogoutRequest.assistantLogoutRequestClass = AssistantLogoutRequest.classForName("com.cisco.ma.service.client.protocol.AssistantLogoutRequest")) : AssistantLogoutRequest.assistantLogoutRequestClass);
    static Class assistantLogoutRequestClass;
    
    public AssistantLogoutRequest() {
        // Sequence number 0 and a null userID until they are set.
        super(0, 15);
    }
    
    public AssistantLogoutRequest(final int sequenceNumber, final String userID) {
        super(sequenceNumber, 15);
        // The userID is stored without validation; a null value is kept as null.
        this.userID = userID;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantLogoutRequest.serializableFields;
    }
    
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
