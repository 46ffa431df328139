/*
 * A request message that carries one userID. The sequence number goes first to Request, followed
 * by the constant 63. Its list of serializable fields is worked out once, when the class loads,
 * and every instance shares it.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantDataRequest extends Request
{
    public String userID;
    
    /**
     * Static initializers run in textual order, so assistantDataRequestClass is still null here.
     * The ternary calls classForName and stores the result before calculateSerializableFields
     * receives the class.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantDataRequest.assistantDataRequestClass == null ? (AssistantDataRequest.assistantDataRequestClass = AssistantDataRequest.classForName("com.cisco.ma.service.client.protocol.AssistantDataRequest")) : AssistantDataRequest.assistantDataRequestClass);
    static Class assistantDataRequestClass;
    
    public AssistantDataRequest() {
        // Fields keep their defaults, so userID is null and the sequence number is 0, until they
        // are assigned.
        super(0, 63);
    }
    
    public AssistantDataRequest(final int sequenceNumber, final String userID) {
        super(sequenceNumber, 63);
        this.userID = userID;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantDataRequest.serializableFields;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, which a static field initializer is
     * allowed to throw.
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
