// Stand-in for the telephony (CTI) client library's ICCNDeviceEvents: the device callbacks the
// stand-in delivers.
package com.cisco.cti.client;

public interface ICCNDeviceEvents
{
    void DeviceInService(ICCNDevice device);
    void DeviceOutOfService(ICCNDevice device, int reason);
    boolean getDeviceSoftKeyPressedEnabled();
    void DeviceSoftKeyPressed(ICCNDevice device, int softKeyID, ICCNCall call);
    boolean getLampModeChangedEnabled();
    void LampModeChanged(ICCNDevice device, int lamp, int instance, int mode);
}
