// Stand-in for the telephony (CTI) client library's ICCNProviderEvents: the provider callbacks the
// stand-in delivers.
package com.cisco.cti.client;

public interface ICCNProviderEvents
{
    void ProviderInService();
    void ProviderOutOfService();
    boolean getDeviceRegisteredEnabled();
    void DeviceRegistered(ICCNDevice device, int reason, String user, int status);
    void DeviceUnregistered(ICCNDevice device, int reason, String user);
}
