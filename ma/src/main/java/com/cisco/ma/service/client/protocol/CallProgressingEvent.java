/*
 * Holds the same fields as CallProceedingEvent: the call's identity on a device line, the called
 * and calling numbers and names, four Pi flags, and the remote-in-use and privacy flags. It passes
 * code 110 to Event instead, so the two types are told apart only by class and code.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallProgressingEvent extends Event {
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
    static Class callProgressingEventClass;
    private static final Field[] serializableFields = calculateSerializableFields(callProgressingEventClass == null ? (callProgressingEventClass = classForName("com.cisco.ma.service.client.protocol.CallProgressingEvent")) : callProgressingEventClass);

    public CallProgressingEvent() {
        super(110);
    }

    /**
     * All thirteen arguments are String or boolean, so a transposed pair still compiles. The order
     * is called number, called name, calling number and calling name, then the four Pi flags as
     * calling, calling name, called and called name.
     */
    public CallProgressingEvent(String deviceName, String lineNumber, String callID, String calledParty, String calledPartyName, String callingParty, String callingPartyName, boolean callingPartyPi, boolean callingPartyNamePi, boolean calledPartyPi, boolean calledPartyNamePi, boolean isRemoteInUse, boolean privacyEnabled) {
        super(110);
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

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an Error, so the static field
     * initializer above needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
