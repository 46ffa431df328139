// Stand-in for the telephony (CTI) client library's ICCNDevice: a phone or route point.
package com.cisco.cti.client;

import java.util.Enumeration;

public interface ICCNDevice
{
    String getName();
    /** Elements are ICCNLine, in button order. */
    Enumeration EnumerateLines();
    /** Null when the device has no such line. */
    ICCNLine GetLine(String lineName);
    boolean isOpen();
    void Open(ICCNDeviceEvents listener, int filter) throws CCNException;
    void Close();
    void RegisterDevice(ICCNDeviceEvents listener, String mediaDeviceName, int mediaResourceId,
                        String ipAddress, int port, int options) throws CCNException;
    byte[] SendDeviceDataObject(byte[] data, int mediaResourceId) throws CCNException;
    void DisplayString(String text, int timeout);
}
