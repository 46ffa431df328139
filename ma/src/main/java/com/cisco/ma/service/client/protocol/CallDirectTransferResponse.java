package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDirectTransferResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDirectTransferResponse.class);

    // creates an instance with empty, default values
    public CallDirectTransferResponse() {
        // Uses 99 in both constructors, so keep them equal.
        super(99);
    }

    // creates an instance with the specified values
    public CallDirectTransferResponse(int transactionID) {
        // Constant first, transaction ID second, the reverse of Request.
        super(99, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
