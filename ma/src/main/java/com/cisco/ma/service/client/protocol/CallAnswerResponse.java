package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallAnswerResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallAnswerResponse.class);

    // creates an instance with empty, default values
    public CallAnswerResponse() {
        // Response takes the constant first and the transaction ID second, the reverse of Request.
        super(4);
    }

    // creates an instance with the specified values
    public CallAnswerResponse(int transactionID) {
        // Uses 4, like the no-argument constructor.
        super(4, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
