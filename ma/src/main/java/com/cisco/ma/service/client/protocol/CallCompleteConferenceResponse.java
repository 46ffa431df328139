package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallCompleteConferenceResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallCompleteConferenceResponse.class);

    // creates an instance with empty, default values
    public CallCompleteConferenceResponse() {
        // Uses 74, and both constructors must pass the same constant.
        super(74);
    }

    // creates an instance with the specified values
    public CallCompleteConferenceResponse(int transactionID) {
        // Constant first, transaction ID second.
        super(74, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
