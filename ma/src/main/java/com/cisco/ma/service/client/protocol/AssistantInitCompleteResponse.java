/*
 * A response without payload fields, tagged with the constant 68. It can be built with or without
 * a sequence number, and it shares one static field array computed at class load, following the
 * same pattern as the other protocol messages.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantInitCompleteResponse extends Response
{
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantInitCompleteResponse.assistantInitCompleteResponseClass == null ? (AssistantInitCompleteResponse.assistantInitCompleteResponseClass = AssistantInitCompleteResponse.classForName("com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse")) : AssistantInitCompleteResponse.assistantInitCompleteResponseClass);
    static Class assistantInitCompleteResponseClass;
    
    public AssistantInitCompleteResponse() {
        // With only the constant, the sequence number is whatever Response sets by default.
        super(68);
    }
    
    public AssistantInitCompleteResponse(final int sequenceNumber) {
        // The constant comes first and the sequence number second, unlike Request, which takes the
        // sequence number first.
        super(68, sequenceNumber);
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantInitCompleteResponse.serializableFields;
    }
    
    /**
     * Wraps ClassNotFoundException so that a failed lookup in the static initializer surfaces as
     * an unchecked Error.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
