// Part of the stand-in for the telephony (CTI) client library: a phone or route point of the
// in-memory call switch (CallSwitch), as the application sees it through ICCNDevice.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNDeviceEvents;
import com.cisco.cti.client.ICCNLine;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

final class SwitchDevice implements ICCNDevice
{
    private final CallSwitch sw;
    final String name;
    final String user;
    final List<SwitchLine> lines = new ArrayList<>();
    boolean registered = true;
    boolean created;
    volatile boolean open;
    volatile ICCNDeviceEvents listener;
    String display = "";
    String data = "";

    SwitchDevice(CallSwitch sw, String name, String user)
    {
        this.sw = sw;
        this.name = name;
        this.user = user;
    }

    public String getName()                 { return name; }
    public Enumeration EnumerateLines()     { return new Vector<>(lines).elements(); }
    public boolean isOpen()                 { return open; }

    public ICCNLine GetLine(String lineName)
    {
        for (SwitchLine l : lines)
            if (l.name.equals(lineName))
                return l;
        return null;
    }

    public void Open(ICCNDeviceEvents listener, int filter) throws CCNException
    {
        sw.openDevice(this, listener);
    }

    public void RegisterDevice(ICCNDeviceEvents listener, String mediaDeviceName, int mediaResourceId,
                               String ipAddress, int port, int options) throws CCNException
    {
        // Called once per line of a route point: only the first call opens the device.
        if (!open)
            sw.openDevice(this, listener);
    }

    public void Close()
    {
        sw.closeDevice(this);
    }

    public byte[] SendDeviceDataObject(byte[] data, int mediaResourceId) throws CCNException
    {
        return sw.sendData(this, data);
    }

    public void DisplayString(String text, int timeout)
    {
        sw.display(this, text);
    }

    public String toString()
    {
        return "Device[" + name + "]";
    }
}
