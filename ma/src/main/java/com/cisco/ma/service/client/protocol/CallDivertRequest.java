package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDivertRequest extends Request {
    public String callID;

    public String managerID;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDivertRequest.class);

    // creates an instance with empty, default values
    public CallDivertRequest() {
        // Transaction ID is 0, and callID and managerID are null until set.
        super(0, 16);
    }

    // creates an instance with the specified values
    public CallDivertRequest(int transactionID, String callID, String manager) {
        // Same constant 16 as the no-argument constructor.
        super(transactionID, 16);

        this.callID = callID;
        // Parameter manager is stored as managerID.
        this.managerID = manager;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
