// Stand-in for the telephony (CTI) client library's ICCNProvider: the application's session with
// the call-control server.
package com.cisco.cti.client;

import java.util.Enumeration;

public interface ICCNProvider
{
    boolean canControlAnyDevice();
    void Close();
    ICCNDevice CreateDevice(String deviceName) throws CCNException;
    ICCNDevice GetDevice(String deviceName) throws CCNException;
    void RemoveDevice(String deviceName) throws CCNException;
    CCNGlobalCallID CreateGlobalCallID() throws CCNException;
    /** Elements are ICCNDevice. */
    Enumeration EnumerateDevices() throws CCNException;
}
