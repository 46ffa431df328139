/*
 * Describes a new call on a device line: call identifiers; the called, calling and original called
 * parties with their names; four Pi flags for the called and calling party fields; and flags for
 * consult, conference, remote-in-use and privacy. It is an Event built with the constant 26, so it
 * carries no sequence number, and its field list is computed once per class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class NewCallEvent extends Event
{
    public String  deviceName;
    public String  lineNumber;
    public String  callID;
    public String  globalCallID;
    public String  calledParty;
    public String  calledPartyName;
    public String  callingParty;
    public String  callingPartyName;
    public boolean callingPartyPi;
    public boolean callingPartyNamePi;
    public boolean calledPartyPi;
    public boolean calledPartyNamePi;
    public String  originalCalledParty;
    public String  originalCalledPartyName;
    public boolean consultCall;
    public boolean conferenceCall;
    public boolean isRemoteInUse;
    public boolean privacyEnabled;

    public NewCallEvent()
    {
        // Booleans start false and strings null, so an instance built here needs each field set by
        // hand.
        super(26);
    }

    /**
     * Eighteen positional parameters, many of them sharing a type; a call that swaps, say,
     * callingParty and calledParty still compiles, so callers must follow this exact order.
     */
    public NewCallEvent(String deviceName,
                        String lineNumber,
                        String callID,
                        String globalCallID,
                        String calledParty,
                        String calledPartyName,
                        String callingParty,
                        String callingPartyName,
                        boolean callingPartyPi,
                        boolean callingPartyNamePi,
                        boolean calledPartyPi,
                        boolean calledPartyNamePi,
                        String originalCalledParty,
                        String originalCalledPartyName,
                        boolean consultCall,
                        boolean conferenceCall,
                        boolean isRemoteInUse,
                        boolean privacyEnabled) {
        super(26);
        this.deviceName             = deviceName;
        this.lineNumber             = lineNumber;
        this.callID                 = callID;
        this.globalCallID           = globalCallID;
        // The assignments run in a different order from the parameter list, which does no harm
        // because each field takes the parameter of its own name.
        this.callingParty           = callingParty;
        this.calledPartyName        = calledPartyName;
        this.calledParty            = calledParty;
        this.callingPartyName       = callingPartyName;
        this.callingPartyPi         = callingPartyPi;
        this.callingPartyNamePi     = callingPartyNamePi;
        this.calledPartyPi          = calledPartyPi;
        this.calledPartyNamePi      = calledPartyNamePi;
        this.originalCalledParty    = originalCalledParty;
        this.originalCalledPartyName= originalCalledPartyName;
        this.consultCall            = consultCall;
        this.conferenceCall         = conferenceCall;
        this.isRemoteInUse          = isRemoteInUse;
        this.privacyEnabled         = privacyEnabled;
    }
    
    /**
     * cachedClass is null the first time this runs, so classForName loads the class by name, and
     * the result is stored for any later use.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(NewCallEvent.cachedClass == null ? NewCallEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.NewCallEvent") : NewCallEvent.cachedClass);

	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);       
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
