package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallCompleteTransferResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallCompleteTransferResponse.class);

    // creates an instance with empty, default values
    public CallCompleteTransferResponse() {
        // Uses 21 in both constructors, so change them together.
        super(21);
    }

    // creates an instance with the specified values
    public CallCompleteTransferResponse(int transactionID) {
        // Constant first, then transaction ID, unlike Request.
        super(21, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
