package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallBlindTransferResponse extends Response {
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallBlindTransferResponse.class);

    // creates an instance with empty, default values
    public CallBlindTransferResponse() {
        // Only the constant 12 is passed, and the transaction ID is left to Response.
        super(12);
    }

    // creates an instance with the specified values
    public CallBlindTransferResponse(int transactionID) {
        // Same 12 as above, with the caller's transaction ID second.
        super(12, transactionID);
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
