/*
 * Answers a hold request and stores nothing beyond what Response keeps. Unlike the request
 * classes, Response takes the code (8) first and the request ID second, so the argument order here
 * must not be copied from CallHoldRequest.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallHoldResponse extends Response {
    static Class callHoldResponseClass;
    private static final Field[] serializableFields = calculateSerializableFields(callHoldResponseClass == null ? (callHoldResponseClass = classForName("com.cisco.ma.service.client.protocol.CallHoldResponse")) : callHoldResponseClass);

    public CallHoldResponse() {
        super(8);
    }

    public CallHoldResponse(int requestId) {
        super(8, requestId);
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
