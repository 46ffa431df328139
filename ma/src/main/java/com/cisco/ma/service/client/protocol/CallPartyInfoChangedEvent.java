/*
 * Reports a change to the party details of a call: the calling, called and original called numbers
 * with their names. It also holds four Pi flags paired with the calling and called entries, plus
 * the remote-in-use and privacy flags. Both constructors pass code 31 to Event.
 * getSerializableFields returns one array, shared by every instance and built at class
 * initialization from this class's fields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallPartyInfoChangedEvent extends Event {
    public String deviceName;
    public String lineNumber;
    public String callID;
    public String callingParty;
    public String callingPartyName;
    public String calledParty;
    public String calledPartyName;
    public boolean callingPartyPi;
    public boolean callingPartyNamePi;
    public boolean calledPartyPi;
    public boolean calledPartyNamePi;
    public String originalCalledParty;
    public String originalCalledPartyName;
    public boolean isRemoteInUse;
    public boolean privacyEnabled;
    static Class callPartyInfoChangedEventClass;
    private static final Field[] serializableFields = calculateSerializableFields(callPartyInfoChangedEventClass == null ? (callPartyInfoChangedEventClass = classForName("com.cisco.ma.service.client.protocol.CallPartyInfoChangedEvent")) : callPartyInfoChangedEventClass);

    /**
     * Leaves every field at its Java default: null strings and false flags.
     */
    public CallPartyInfoChangedEvent() {
        super(31);
    }

    /**
     * All fifteen positional arguments are String or boolean, so a swapped pair still compiles.
     * Here the calling-party values come before the called-party values, which is the reverse of
     * the constructors of CallProceedingEvent, CallProgressingEvent and CallRingbackEvent.
     */
    public CallPartyInfoChangedEvent(String deviceName, String lineNumber, String callID, String callingParty, String callingPartyName, String calledParty, String calledPartyName, boolean callingPartyPi, boolean callingPartyNamePi, boolean calledPartyPi, boolean calledPartyNamePi, String originalCalledParty, String originalCalledPartyName, boolean isRemoteInUse, boolean privacyEnabled) {
        super(31);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
        this.callID = callID;
        this.callingParty = callingParty;
        this.callingPartyName = callingPartyName;
        this.calledParty = calledParty;
        this.calledPartyName = calledPartyName;
        this.callingPartyPi = callingPartyPi;
        this.callingPartyNamePi = callingPartyNamePi;
        this.calledPartyPi = calledPartyPi;
        this.calledPartyNamePi = calledPartyNamePi;
        this.originalCalledParty = originalCalledParty;
        this.originalCalledPartyName = originalCalledPartyName;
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
