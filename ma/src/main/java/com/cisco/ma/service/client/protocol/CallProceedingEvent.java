/*
 * Describes a call in the proceeding stage on a device line: the called and calling numbers and
 * names, four Pi flags for them, and the remote-in-use and privacy flags. Both constructors pass
 * code 109 to Event. Its fields match those of CallProgressingEvent and CallRingbackEvent exactly;
 * only the class and the code differ.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallProceedingEvent extends Event {
    public String deviceName;
    public String lineNumber;
    public String callID;
    public String calledParty;
    public String calledPartyName;
    public String callingParty;
    public String callingPartyName;
    public boolean callingPartyPi;
    public boolean callingPartyNamePi;
    public boolean calledPartyPi;
    public boolean calledPartyNamePi;
    public boolean isRemoteInUse;
    public boolean privacyEnabled;
    static Class callProceedingEventClass;
    /**
     * Computed once when the class initializes and shared by all instances through
     * getSerializableFields.
     */
    private static final Field[] serializableFields = calculateSerializableFields(callProceedingEventClass == null ? (callProceedingEventClass = classForName("com.cisco.ma.service.client.protocol.CallProceedingEvent")) : callProceedingEventClass);

    public CallProceedingEvent() {
        super(109);
    }

    /**
     * The parameters list called-party values before calling-party values, while the body assigns
     * them in another order. That is harmless because each assignment goes by name, but callers
     * must follow the parameter order, not the body's.
     */
    public CallProceedingEvent(String deviceName, String lineNumber, String callID, String calledParty, String calledPartyName, String callingParty, String callingPartyName, boolean callingPartyPi, boolean callingPartyNamePi, boolean calledPartyPi, boolean calledPartyNamePi, boolean isRemoteInUse, boolean privacyEnabled) {
        super(109);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
        this.callID = callID;
        this.callingParty = callingParty;
        this.calledPartyName = calledPartyName;
        this.calledParty = calledParty;
        this.callingPartyName = callingPartyName;
        this.callingPartyPi = callingPartyPi;
        this.callingPartyNamePi = callingPartyNamePi;
        this.calledPartyPi = calledPartyPi;
        this.calledPartyNamePi = calledPartyNamePi;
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
