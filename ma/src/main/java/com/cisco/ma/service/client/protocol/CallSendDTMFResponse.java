/*
 * Replies to a DTMF send request and holds only what Response keeps. Both constructors pass code
 * 103. The one with an argument passes the request ID after the code, the reverse of how requests
 * hand their ID to Request. The no-argument form passes no request ID at all.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallSendDTMFResponse extends Response {
    static Class callSendDTMFResponseClass;
    private static final Field[] serializableFields = calculateSerializableFields(callSendDTMFResponseClass == null ? (callSendDTMFResponseClass = classForName("com.cisco.ma.service.client.protocol.CallSendDTMFResponse")) : callSendDTMFResponseClass);

    public CallSendDTMFResponse() {
        super(103);
    }

    public CallSendDTMFResponse(int requestId) {
        super(103, requestId);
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
