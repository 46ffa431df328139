/*
 * Carries a device, an int reason and a user ID for a device-registered provider event; each field
 * has a setter, and the details text comes from toString.
 */
package com.cisco.ma.events.provider;

import com.cisco.cti.client.ICCNDevice;

public class DeviceRegisteredEvent extends ProviderEvents
{
    private ICCNDevice _deviceName;
    private int _reason;
    private String _userID;

    public DeviceRegisteredEvent(ICCNDevice deviceName, int reason, String userID)
    {
        _deviceName = deviceName;
        _reason = reason;
        _userID = userID;
    }

    public void setDevice(ICCNDevice deviceName)
    {
        _deviceName = deviceName;
    }

    public ICCNDevice getDevice()
    {
        return _deviceName;
    }

    public void setReason(int reason)
    {
        _reason= reason;
    }

    public int getReason()
    {
        return _reason;
    }

    public void setUserID(String userID)
    {
        _userID = userID;
    }

    public String getUserID()
    {
        return _userID;
    }

    public String getEventDetails()
    {
        return toString();
    }

    public String toString()
    {
        // Yields the class name, then DeviceName=, :Reason= and :UserID= parts; a null device or
        // user ID prints as null, and the reason as its decimal value.
        return new String("com.cisco.ma.events.provider.DeviceRegisteredEvent: DeviceName=" + _deviceName + " :Reason=" + _reason + " :UserID=" + _userID);
    }
}
