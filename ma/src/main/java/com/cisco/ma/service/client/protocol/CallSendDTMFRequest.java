/*
 * Asks to send the digits in dtmfDigits on the call callID, under code 102 and a request ID chosen
 * by the caller.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallSendDTMFRequest extends Request {
    public String callID;
    public String dtmfDigits;
    static Class callSendDTMFRequestClass;
    private static final Field[] serializableFields = calculateSerializableFields(callSendDTMFRequestClass == null ? (callSendDTMFRequestClass = classForName("com.cisco.ma.service.client.protocol.CallSendDTMFRequest")) : callSendDTMFRequestClass);

    public CallSendDTMFRequest() {
        super(0, 102);
    }

    /**
     * Stores the digit string as given, with no check of its length or characters, and keeps a
     * null string as null. The matching reply is CallSendDTMFResponse with code 103.
     */
    public CallSendDTMFRequest(int requestId, String callID, String dtmfDigits) {
        super(requestId, 102);
        this.callID = callID;
        this.dtmfDigits = dtmfDigits;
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
