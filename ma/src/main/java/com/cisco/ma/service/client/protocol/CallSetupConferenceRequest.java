/*
 * Asks to set up a conference from the call callID toward destAddress, carrying the isDialable
 * flag unchanged, under code 71 and a request ID chosen by the caller.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallSetupConferenceRequest extends Request {
    public String callID;
    public String destAddress;
    public boolean isDialable;
    static Class callSetupConferenceRequestClass;
    private static final Field[] serializableFields = calculateSerializableFields(callSetupConferenceRequestClass == null ? (callSetupConferenceRequestClass = classForName("com.cisco.ma.service.client.protocol.CallSetupConferenceRequest")) : callSetupConferenceRequestClass);

    /**
     * Uses request ID 0, leaves callID and destAddress null and isDialable false, and these stay
     * that way until the public fields are assigned directly.
     */
    public CallSetupConferenceRequest() {
        super(0, 71);
    }

    public CallSetupConferenceRequest(int requestId, String callID, String destAddress, boolean isDialable) {
        super(requestId, 71);
        this.callID = callID;
        this.destAddress = destAddress;
        this.isDialable = isDialable;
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
