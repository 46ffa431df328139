// Part of the stand-in for the telephony (CTI) client library: one leg of a call of the in-memory
// call switch (CallSwitch) on one line, as the application sees it through ICCNCall.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;

final class SwitchCall implements ICCNCall
{
    private final CallSwitch sw;
    final SwitchLine line;
    final CCNCallID callID;
    CallGroup.Party party;
    /** The state the application sees: set by the event thread just before it delivers an event. */
    volatile int state;
    /** The state the switch works with: set when the step is taken. */
    int trueState;
    int origin;
    int reason;
    volatile boolean remoteInUse;

    SwitchCall(CallSwitch sw, SwitchLine line, CCNCallID callID, CallGroup.Party party, int origin)
    {
        this.sw = sw;
        this.line = line;
        this.callID = callID;
        this.party = party;
        this.origin = origin;
    }

    public CCNCallID getCallID()               { return callID; }
    public CCNGlobalCallID getGlobalCallID()   { return party.group.gcid; }
    public String getLineName()                { return line.name; }
    public String getDeviceName()              { return line.device.name; }
    public int getState()                      { return state; }
    public boolean isRemoteInUse()             { return remoteInUse; }
    public boolean isPrivacyOn()               { return false; }

    public ICCNCallInfo getInfo() throws CCNException
    {
        return sw.info(this);
    }

    public void Accept(String mediaDeviceName, int mediaResourceId) throws CCNException
    {
        sw.accept(this);
    }

    /**
     * The RTP destination and media resource arguments are ignored because this switch carries no
     * media, whereas the library uses them to set where the call's audio goes.
     */
    public void Answer(boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort,
                       String mediaDeviceName, int mediaResourceId) throws CCNException
    {
        sw.answer(this);
    }

    public void Disconnect() throws CCNException
    {
        sw.disconnect(this);
    }

    public void Hold() throws CCNException
    {
        sw.hold(this);
    }

    public void Retrieve(boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort) throws CCNException
    {
        sw.retrieve(this);
    }

    public void Redirect(String destinationAddress, boolean mode, int callingSearchSpace, int calledAddressOption,
                         int redirectReason, String preferredOriginalCalledParty, String modifiedCallingParty,
                         int modifiedCallingPartyOption, String facCode, String cmcCode) throws CCNException
    {
        sw.redirect(this, destinationAddress, calledAddressOption, preferredOriginalCalledParty);
    }

    public void BlindTransfer(CCNGlobalCallID globalCallID, String callingAddress, String destAddress,
                              byte[] userData) throws CCNException
    {
        // Only the destination is used here: the global call ID, calling address and user data are
        // dropped, and the redirect gets no address option and no original called party.
        sw.redirect(this, destAddress, 0, "");
    }

    public void SetupTransfer(CCNGlobalCallID globalCallID, String callingAddress, String destAddress, byte[] userData,
                              boolean rtpDestinationSpecified, boolean mediaTerminated, byte[] rtpDestAddress,
                              int rtpDestPort) throws CCNException
    {
        sw.consult(this, globalCallID, callingAddress, destAddress, 2, 7);
    }

    public void CompleteTransfer(ICCNCall consultCall) throws CCNException
    {
        sw.transfer(this, (SwitchCall) consultCall);
    }

    public void DirectTransfer(ICCNCall otherCall) throws CCNException
    {
        sw.transfer(this, (SwitchCall) otherCall);
    }

    public void SetupConference(CCNGlobalCallID globalCallID, String callingAddress, String destAddress, byte[] userData,
                                boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort)
        throws CCNException
    {
        sw.consult(this, globalCallID, callingAddress, destAddress, 9, 6);
    }

    public void CompleteConference(ICCNCall consultCall) throws CCNException
    {
        sw.join(this, new ICCNCall[] { consultCall });
    }

    public void Join(ICCNCall[] otherCalls) throws CCNException
    {
        sw.join(this, otherCalls);
    }

    public void PlayDTMF(String digits, int mode, int duration) throws CCNException
    {
        sw.playDTMF(this, digits);
    }

    public String toString()
    {
        return "Call[" + callID + " gcid=" + party.group.gcid + " " + line.name + "@" + line.device.name
            + " state=" + state + "]";
    }
}
