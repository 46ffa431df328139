package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallCompleteConferenceRequest extends Request {
    public String originalCallID;

    public String consultConfCallID;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallCompleteConferenceRequest.class);

    // creates an instance with empty, default values
    public CallCompleteConferenceRequest() {
        // Transaction ID is 0, and both call IDs are null until set.
        super(0, 73);
    }

    // creates an instance with the specified values
    public CallCompleteConferenceRequest(int transactionID, String originalCallID, String consultConfCallID) {
        super(transactionID, 73);

        // Both parameters are Strings, so swapping original and consult at a call site still
        // compiles; the constructor takes original first.
        this.consultConfCallID = consultConfCallID;
        this.originalCallID = originalCallID;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
