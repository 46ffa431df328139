package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallBlindTransferRequest extends Request {
    public String callID;

    public String destAddress;

    public boolean isDialable;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallBlindTransferRequest.class);

    // creates an instance with empty, default values
    public CallBlindTransferRequest() {
        // Transaction ID is 0, both strings are null and isDialable is false until set.
        super(0, 11);
    }

    // creates an instance with the specified values
    public CallBlindTransferRequest(int transactionID, String callID, String dest, boolean isDialable) {
        // Same constant 11 as the no-argument constructor.
        super(transactionID, 11);

        this.callID = callID;

        // Parameter dest is stored as destAddress.
        this.destAddress = dest;

        this.isDialable = isDialable;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
