/*
 * Carries the device for a device-added provider event; the device can be replaced after
 * construction, and the details text comes from toString.
 */
package com.cisco.ma.events.provider;

import com.cisco.cti.client.ICCNDevice;

public class DeviceAddedEvent extends ProviderEvents
{
    private ICCNDevice _deviceName;

    public DeviceAddedEvent(ICCNDevice deviceName)
    {
        _deviceName = deviceName;
    }

    public void setDevice(ICCNDevice deviceName)
    {
        _deviceName = deviceName;
    }

    public ICCNDevice getDevice()
    {
        return _deviceName;
    }

    public String getEventDetails()
    {
        return toString();
    }

    public String toString()
    {
        // Concatenation uses the device's own toString, or prints null when no device is set.
        return new String("com.cisco.ma.events.provider.DeviceAddedEvent: DeviceName=" + _deviceName);
    }
}
