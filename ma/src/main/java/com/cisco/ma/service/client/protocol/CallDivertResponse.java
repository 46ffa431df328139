package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDivertResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDivertResponse.class);

    // creates an instance with empty, default values
    public CallDivertResponse() {
        // Uses 17 in both constructors, so keep them equal.
        super(17);
    }

    // creates an instance with the specified values
    public CallDivertResponse(int transactionID) {
        // Constant first, transaction ID second, unlike Request.
        super(17, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
