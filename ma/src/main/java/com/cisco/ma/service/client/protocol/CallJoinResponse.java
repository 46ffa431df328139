/*
 * Replies to CallJoinRequest and is paired with it through the request ID. It uses code 101, one
 * above the request's 100, and passes the code before the request ID as Response expects. Its
 * serializable-field array is computed once when the class initializes.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallJoinResponse extends Response {
    static Class callJoinResponseClass;
    private static final Field[] serializableFields = calculateSerializableFields(callJoinResponseClass == null ? (callJoinResponseClass = classForName("com.cisco.ma.service.client.protocol.CallJoinResponse")) : callJoinResponseClass);

    public CallJoinResponse() {
        super(101);
    }

    public CallJoinResponse(int requestId) {
        super(101, requestId);
    }

    Field[] getSerializableFields() {
        return serializableFields;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
