// Part of the stand-in for the telephony (CTI) client library: one call of the in-memory call
// switch (CallSwitch) under one global call id, with its parties. A party is a number: either
// legs on the lines that carry it (several while a shared number rings) or, for numbers outside
// the switch and the voice-mail pilot, no leg.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNGlobalCallID;

import java.util.ArrayList;
import java.util.List;

final class CallGroup
{
    CCNGlobalCallID gcid;
    final List<Party> parties = new ArrayList<>();
    String calling, called, original;
    boolean conference;
    String dtmf = "";

    CallGroup(CCNGlobalCallID gcid, String calling, String called)
    {
        this.gcid = gcid;
        this.calling = calling;
        this.called = called;
        this.original = called;
    }

    static final class Party
    {
        CallGroup group;
        final String number;
        final List<SwitchCall> legs = new ArrayList<>();
        boolean answered;
        /** Set on the voice-mail party: the box the message goes to. */
        String mailbox;

        Party(CallGroup group, String number)
        {
            this.group = group;
            this.number = number;
        }
    }
}
