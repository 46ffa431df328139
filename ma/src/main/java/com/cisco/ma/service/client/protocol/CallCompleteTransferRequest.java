package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallCompleteTransferRequest extends Request {
    public String originalCallID;

    public String consultCallID;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallCompleteTransferRequest.class);

    // creates an instance with empty, default values
    public CallCompleteTransferRequest() {
        // Transaction ID is 0, and both call IDs are null until set.
        super(0, 20);
    }

    // creates an instance with the specified values
    public CallCompleteTransferRequest(int transactionID, String originalCallID, String consultCallID) {
        super(transactionID, 20);

        // Both parameters are Strings, so a swapped original and consult ID at a call site still
        // compiles; original comes first.
        this.consultCallID = consultCallID;
        this.originalCallID = originalCallID;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
