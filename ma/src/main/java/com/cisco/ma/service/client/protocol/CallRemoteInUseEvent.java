/*
 * Carries one call's remote-in-use and privacy state for a device line as a protocol event, with
 * the fields to serialize worked out once for the class rather than per instance.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Has the same fields as CallHeldEvent without heldReason. Both constructors pass 96 to Event.
 */
public final class CallRemoteInUseEvent extends Event {
    public String deviceName;
    public String lineNumber;
    public String callID;
    public boolean isRemoteInUse;
    public boolean privacyEnabled;
    static Class callRemoteInUseEventClass;
    /**
     * Runs once during class initialization: if the cached class reference is still null, the
     * class is loaded by name and stored, then passed to calculateSerializableFields.
     */
    private static final Field[] serializableFields = calculateSerializableFields(callRemoteInUseEventClass == null ? (callRemoteInUseEventClass = classForName("com.cisco.ma.service.client.protocol.CallRemoteInUseEvent")) : callRemoteInUseEventClass);

    /**
     * Leaves the three strings null and both flags false.
     */
    public CallRemoteInUseEvent() {
        super(96);
    }

    /**
     * isRemoteInUse comes before privacyEnabled. Both are boolean, so swapped arguments still
     * compile.
     */
    public CallRemoteInUseEvent(String deviceName, String lineNumber, String callID, boolean isRemoteInUse, boolean privacyEnabled) {
        super(96);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
        this.callID = callID;
        this.isRemoteInUse = isRemoteInUse;
        this.privacyEnabled = privacyEnabled;
    }

    /**
     * Every instance returns the same static array.
     */
    Field[] getSerializableFields() {
        return serializableFields;
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so the call can sit in
     * a static field initializer, where checked exceptions cannot be thrown.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
