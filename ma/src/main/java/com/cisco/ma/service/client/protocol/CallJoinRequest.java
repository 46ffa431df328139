/*
 * Asks to join the call originalCallID with the calls listed in otherCallIDs, under code 100 and a
 * request ID chosen by the caller.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallJoinRequest extends Request {
    public String originalCallID;
    public String[] otherCallIDs;
    static Class callJoinRequestClass;
    private static final Field[] serializableFields = calculateSerializableFields(callJoinRequestClass == null ? (callJoinRequestClass = classForName("com.cisco.ma.service.client.protocol.CallJoinRequest")) : callJoinRequestClass);

    public CallJoinRequest() {
        super(0, 100);
    }

    public CallJoinRequest(int requestId, String originalCallID, String[] otherCallIDs) {
        super(requestId, 100);
        this.originalCallID = originalCallID;
        // Copies into a fresh array so later changes to the caller's array do not alter this
        // request. A null otherCallIDs throws NullPointerException here, and an empty array yields
        // an empty copy.
        this.otherCallIDs = new String[otherCallIDs.length];
        for (int i = 0; i < otherCallIDs.length; i++) {
            this.otherCallIDs[i] = otherCallIDs[i];
        }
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
