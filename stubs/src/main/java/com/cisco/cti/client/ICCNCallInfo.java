// Stand-in for the telephony (CTI) client library's ICCNCallInfo: the parties of a call leg as the
// server reports them. Strings are never null.
package com.cisco.cti.client;

public interface ICCNCallInfo
{
    ICCNCall getCall();
    String getCallingParty();
    String getCallingPartyName();
    boolean getCallingPartyPi();
    boolean getCallingPartyNamePi();
    String getCalledParty();
    String getCalledPartyName();
    boolean getCalledPartyPi();
    boolean getCalledPartyNamePi();
    String getOriginalParty();
    String getOriginalPartyName();
    /** 7 = consult call of a transfer, 6 = of a conference, 0 otherwise. */
    int getOrigin();
    /** While held: 2 = held for a transfer, 9 = for a conference, 0 otherwise. */
    int getReason();
}
