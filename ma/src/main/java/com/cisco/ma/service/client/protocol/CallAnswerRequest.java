package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallAnswerRequest extends Request {
    // the serializable fields
    public String callID;

    /**
     * Computed once when the class is initialised and shared by every instance.
     */
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallAnswerRequest.class);

    // creates an instance with empty, default values
    public CallAnswerRequest() {
        // Transaction ID defaults to 0, and callID stays null until set.
        super(0, 3);
    }

    // creates an instance with the specified values
    public CallAnswerRequest(int transactionID, String callID) {
        // Same constant 3 as the no-argument constructor, so keep both equal.
        super(transactionID, 3);

        this.callID = callID;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
