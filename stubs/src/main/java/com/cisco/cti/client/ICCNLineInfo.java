// Stand-in for the telephony (CTI) client library's ICCNLineInfo: a line's state as the server
// reports it.
package com.cisco.cti.client;

public interface ICCNLineInfo
{
    /** 2 = message waiting lamp on, 1 = off. */
    int getMessageWaitingLampMode();
}
