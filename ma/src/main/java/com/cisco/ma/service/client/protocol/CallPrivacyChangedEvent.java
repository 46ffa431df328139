/*
 * Signals that privacy was switched on or off for one call on a device line, with privacyEnabled
 * holding the new value. Both constructors pass code 108 to Event. getSerializableFields returns
 * the field array computed once during class initialization.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallPrivacyChangedEvent extends Event {
    public String deviceName;
    public String lineNumber;
    public String callID;
    public boolean privacyEnabled;
    static Class callPrivacyChangedEventClass;
    private static final Field[] serializableFields = calculateSerializableFields(callPrivacyChangedEventClass == null ? (callPrivacyChangedEventClass = classForName("com.cisco.ma.service.client.protocol.CallPrivacyChangedEvent")) : callPrivacyChangedEventClass);

    /**
     * Leaves the strings null and privacyEnabled false, so an event built this way reads as
     * privacy off until its fields are assigned.
     */
    public CallPrivacyChangedEvent() {
        super(108);
    }

    public CallPrivacyChangedEvent(String deviceName, String lineNumber, String callID, boolean privacyEnabled) {
        super(108);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
        this.callID = callID;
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
