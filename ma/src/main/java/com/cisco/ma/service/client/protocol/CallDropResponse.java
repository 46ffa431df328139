package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDropResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDropResponse.class);

    // creates an instance with empty, default values
    public CallDropResponse() {
        // Uses 6 in both constructors, so keep them equal.
        super(6);
    }

    // creates an instance with the specified values
    public CallDropResponse(int transactionID) {
        // Constant first, transaction ID second, unlike Request.
        super(6, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
