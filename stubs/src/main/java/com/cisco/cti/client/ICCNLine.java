// Stand-in for the telephony (CTI) client library's ICCNLine: one directory number on a device.
package com.cisco.cti.client;

import java.util.Enumeration;

public interface ICCNLine
{
    String getName();
    ICCNDevice getDevice();
    int getInstance();
    boolean isOpen();
    void Open(ICCNLineEvents listener) throws CCNException;
    void Close();
    /** Elements are the live ICCNCall legs on this line. */
    Enumeration EnumerateCalls() throws CCNException;
    void Connect(CCNGlobalCallID globalCallID, String callingAddress, String calledAddress, byte[] userData,
                 boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort,
                 String mediaDeviceName, int mediaResourceId) throws CCNException;
    CCNCallForwardInformation[] getCtiForwarding() throws CCNException;
    ICCNLineInfo getInfo() throws CCNException;
    void SetRingerStatus(int status) throws CCNException;
}
