/*
 * Announces ringback for a call on a device line, carrying the called and calling numbers and
 * names, their Pi flags, and the remote-in-use and privacy flags. It passes code 30 to Event, next
 * to CallHeldEvent's 29 and CallPartyInfoChangedEvent's 31. The similarly shaped proceeding and
 * progressing events use 109 and 110.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallRingbackEvent extends Event {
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
    /**
     * Static cache of the Class object; it is package-visible and not final, and it is assigned as
     * a side effect of the serializableFields initializer.
     */
    static Class callRingbackEventClass;
    private static final Field[] serializableFields = calculateSerializableFields(callRingbackEventClass == null ? (callRingbackEventClass = classForName("com.cisco.ma.service.client.protocol.CallRingbackEvent")) : callRingbackEventClass);

    public CallRingbackEvent() {
        super(30);
    }

    /**
     * Assigns each argument to the field of the same name. Nothing is checked, so null strings
     * pass through unchanged.
     */
    public CallRingbackEvent(String deviceName, String lineNumber, String callID, String calledParty, String calledPartyName, String callingParty, String callingPartyName, boolean callingPartyPi, boolean callingPartyNamePi, boolean calledPartyPi, boolean calledPartyNamePi, boolean isRemoteInUse, boolean privacyEnabled) {
        super(30);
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
