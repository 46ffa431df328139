/*
 * Holds call and party details for an event built with code 27, whether through the empty
 * constructor or the full one. The reflected field array is computed once per class and handed out
 * by getSerializableFields to every instance.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class CallConnectedEvent extends Event {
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
     * Initialized once when the class loads and shared by all instances.
     */
    private static final Field[] serializableFields = ProtocolElement
            .calculateSerializableFields(CallConnectedEvent.class);

    // creates an instance with empty, default values
    public CallConnectedEvent() {
        // Leaves every field at its Java default: null for strings, false for booleans.
        super(27);
    }

    // creates an instance with the specified values
    public CallConnectedEvent(String dn, String ln, String callID, String calledNumber, String calledName,
            String callingNumber, String callingName, boolean callingPtyPi, boolean callingPtyNamePi,
            boolean calledPtyPi, boolean calledPtyNamePi, boolean isRIU, boolean privacyEnabled) {
        super(27);

        this.deviceName = dn;
        this.lineNumber = ln;
        this.callID = callID;
        this.calledParty = calledNumber;
        this.calledPartyName = calledName;

        this.callingParty = callingNumber;
        this.callingPartyName = callingName;
        // The four boolean flags are assigned by position only, so two swapped at a call site
        // still compile but land in the wrong fields.
        this.callingPartyPi = callingPtyPi;
        this.callingPartyNamePi = callingPtyNamePi;

        this.calledPartyPi = calledPtyPi;
        this.calledPartyNamePi = calledPtyNamePi;

        // isRIU is stored under the name isRemoteInUse.
        this.isRemoteInUse = isRIU;
        this.privacyEnabled = privacyEnabled;
    }

    // returns the serializable fields of this class
    final Field[] getSerializableFields() {
        // Returns the shared static array itself, so a caller that changes an element changes it
        // for every instance.
        return serializableFields;
    }
}
