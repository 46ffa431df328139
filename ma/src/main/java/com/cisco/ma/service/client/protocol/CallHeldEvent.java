/*
 * Carries the state of one held call as public fields: device, line, call ID, a held reason code
 * and two flags. Both constructors pass the same code, 29, to Event. getSerializableFields hands
 * every instance the one class-wide array that calculateSerializableFields found.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallHeldEvent extends Event {
    public String deviceName;
    public String lineNumber;
    public String callID;
    public int heldReason;
    public boolean isRemoteInUse;
    public boolean privacyEnabled;
    static Class callHeldEventClass;
    /**
     * Built once during class initialization. callHeldEventClass has no initializer and is still
     * null here, so classForName runs and fills that cache as a side effect.
     */
    private static final Field[] serializableFields = calculateSerializableFields(callHeldEventClass == null ? (callHeldEventClass = classForName("com.cisco.ma.service.client.protocol.CallHeldEvent")) : callHeldEventClass);

    public CallHeldEvent() {
        super(29);
    }

    public CallHeldEvent(String deviceName, String lineNumber, String callID, int heldReason, boolean isRemoteInUse, boolean privacyEnabled) {
        super(29);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
        this.callID = callID;
        this.heldReason = heldReason;
        this.isRemoteInUse = isRemoteInUse;
        this.privacyEnabled = privacyEnabled;
    }

    Field[] getSerializableFields() {
        return serializableFields;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
