// Part of the stand-in for the telephony (CTI) client library: the parties of a call leg at one
// moment (ICCNCallInfo), as the in-memory call switch (CallSwitch) reports them.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;

final class SwitchCallInfo implements ICCNCallInfo
{
    private final SwitchCall call;
    private final String calling, called, original, name;
    private final int origin, reason;

    SwitchCallInfo(SwitchCall call, String calling, String called, String original, String name,
                   int origin, int reason)
    {
        this.call = call;
        this.calling = calling;
        this.called = called;
        this.original = original;
        this.name = name;
        this.origin = origin;
        this.reason = reason;
    }

    public ICCNCall getCall()                { return call; }
    public String getCallingParty()          { return calling; }
    /**
     * One stored name serves the calling, called and original party, and every presentation flag
     * is fixed true, whereas the library reports these for each party.
     */
    public String getCallingPartyName()      { return name; }
    public boolean getCallingPartyPi()       { return true; }
    public boolean getCallingPartyNamePi()   { return true; }
    public String getCalledParty()           { return called; }
    public String getCalledPartyName()       { return name; }
    public boolean getCalledPartyPi()        { return true; }
    public boolean getCalledPartyNamePi()    { return true; }
    public String getOriginalParty()         { return original; }
    public String getOriginalPartyName()     { return name; }
    public int getOrigin()                   { return origin; }
    public int getReason()                   { return reason; }
}
