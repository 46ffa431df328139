package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallDroppedEvent extends Event {
    public String deviceName;

    public String lineNumber;

    public String callID;

    public boolean isRemoteInUse;

    public boolean privacyEnabled;

    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallDroppedEvent.class);

    // creates an instance with empty, default values
    public CallDroppedEvent() {
        // Only the constant 28 is passed; strings stay null and flags false until set.
        super(28);
    }

    // creates an instance with the specified values
    public CallDroppedEvent(String dn, String ln, String callID, boolean isRIU, boolean pi) {
        super(28);

        this.deviceName = dn;
        this.lineNumber = ln;
        this.callID = callID;
        this.isRemoteInUse = isRIU;
        // Parameter pi is stored as privacyEnabled, and isRIU as isRemoteInUse.
        this.privacyEnabled = pi;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        return serializableFields;
    }
}
