/*
 * A request with no fields of its own. It pairs a sequence number with the constant 67 in the call
 * to Request. Its serializable-field array is built once by
 * ProtocolElement.calculateSerializableFields from the class looked up by name during static
 * initialization.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantInitCompleteRequest extends Request
{
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantInitCompleteRequest.assistantInitCompleteRequestClass == null ? (AssistantInitCompleteRequest.assistantInitCompleteRequestClass = AssistantInitCompleteRequest.classForName("com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest")) : AssistantInitCompleteRequest.assistantInitCompleteRequestClass);
    static Class assistantInitCompleteRequestClass;
    
    public AssistantInitCompleteRequest() {
        // The sequence number defaults to 0 when none is supplied.
        super(0, 67);
    }
    
    public AssistantInitCompleteRequest(final int sequenceNumber) {
        // The sequence number is the first argument to Request and the constant the second, the
        // reverse of the order Response subclasses use.
        super(sequenceNumber, 67);
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantInitCompleteRequest.serializableFields;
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
