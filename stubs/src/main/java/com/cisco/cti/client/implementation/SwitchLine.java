// Part of the stand-in for the telephony (CTI) client library: a directory number on a device of
// the in-memory call switch (CallSwitch), as the application sees it through ICCNLine.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNCallForwardInformation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.cti.client.ICCNLineEvents;
import com.cisco.cti.client.ICCNLineInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class SwitchLine implements ICCNLine
{
    private final CallSwitch sw;
    final SwitchDevice device;
    final String name;
    final int instance;
    /** The live legs on this line. */
    final List<SwitchCall> calls = new ArrayList<>();
    volatile boolean open;
    volatile ICCNLineEvents listener;
    int ringer;
    boolean lamp;

    SwitchLine(CallSwitch sw, SwitchDevice device, String name, int instance)
    {
        this.sw = sw;
        this.device = device;
        this.name = name;
        this.instance = instance;
    }

    public String getName()        { return name; }
    public ICCNDevice getDevice()  { return device; }
    public int getInstance()       { return instance; }
    public boolean isOpen()        { return open; }

    public void Open(ICCNLineEvents listener) throws CCNException
    {
        sw.openLine(this, listener);
    }

    public void Close()
    {
        sw.closeLine(this);
    }

    public Enumeration EnumerateCalls() throws CCNException
    {
        return sw.calls(this);
    }

    /**
     * Only the global call ID and called address reach the switch; the calling address, user data
     * and RTP and media arguments are ignored, since no media flows here.
     */
    public void Connect(CCNGlobalCallID globalCallID, String callingAddress, String calledAddress, byte[] userData,
                        boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort,
                        String mediaDeviceName, int mediaResourceId) throws CCNException
    {
        sw.connect(this, globalCallID, calledAddress);
    }

    /** The switch knows no call forwarding, so every line reports "none". */
    public CCNCallForwardInformation[] getCtiForwarding() throws CCNException
    {
        return new CCNCallForwardInformation[] { new CCNCallForwardInformation(0, "") };
    }

    public ICCNLineInfo getInfo() throws CCNException
    {
        int mode = sw.lamp(this) ? 2 : 1;
        return () -> mode;
    }

    public void SetRingerStatus(int status) throws CCNException
    {
        sw.ringer(this, status);
    }

    public String toString()
    {
        return "Line[" + name + "@" + device.name + "]";
    }
}
