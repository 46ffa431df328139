package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDropRequest extends Request {
    public String callID;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDropRequest.class);

    // creates an instance with empty, default values
    public CallDropRequest() {
        // Transaction ID is 0, and callID is null until set.
        super(0, 5);
    }

    // creates an instance with the specified values
    public CallDropRequest(int transactionID, String callID) {
        // Same constant 5 as the no-argument constructor, so keep them equal.
        super(transactionID, 5);

        this.callID = callID;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
