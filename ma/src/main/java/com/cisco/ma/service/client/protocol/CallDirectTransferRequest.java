package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDirectTransferRequest extends Request {
    public String originalCallID;

    public String otherCallID;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDirectTransferRequest.class);

    // creates an instance with empty, default values
    public CallDirectTransferRequest() {
        // Transaction ID is 0, and both call IDs are null until set.
        super(0, 98);
    }

    // creates an instance with the specified values
    public CallDirectTransferRequest(int transactionID, String origCallID, String otherCallID) {
        super(transactionID, 98);

        // Parameter origCallID is stored as originalCallID; both are Strings, so swapped arguments
        // compile.
        this.originalCallID = origCallID;
        this.otherCallID = otherCallID;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
