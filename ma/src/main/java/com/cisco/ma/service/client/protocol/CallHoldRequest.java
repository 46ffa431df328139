/*
 * Asks to hold the call named by callID, tagged with a request ID chosen by the caller. Request
 * receives the request ID first and the code 7 second. The no-argument form uses request ID 0 and
 * leaves callID null.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallHoldRequest extends Request {
    public String callID;
    static Class callHoldRequestClass;
    private static final Field[] serializableFields = calculateSerializableFields(callHoldRequestClass == null ? (callHoldRequestClass = classForName("com.cisco.ma.service.client.protocol.CallHoldRequest")) : callHoldRequestClass);

    public CallHoldRequest() {
        super(0, 7);
    }

    public CallHoldRequest(int requestId, String callID) {
        super(requestId, 7);
        this.callID = callID;
    }

    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * Wraps Class.forName so a missing class surfaces as the unchecked NoClassDefFoundError,
     * failing class initialization instead of returning null.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
