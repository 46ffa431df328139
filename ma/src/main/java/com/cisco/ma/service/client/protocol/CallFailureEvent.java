package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallFailureEvent extends Event {
    public String deviceName;

    public String lineNumber;

    public String callID;

    public int reason;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallFailureEvent.class);

    // creates an instance with empty, default values
    public CallFailureEvent() {
        // Only the constant 91 is passed; strings stay null and reason is 0 until set.
        super(91);
    }

    // creates an instance with the specified values
    public CallFailureEvent(String dn, String ln, String callID, int reason) {
        // Same constant 91 as the no-argument constructor, so keep both equal.
        super(91);

        this.deviceName = dn;
        this.lineNumber = ln;
        this.callID = callID;
        this.reason = reason;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
