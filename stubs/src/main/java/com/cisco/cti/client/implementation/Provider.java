// Stand-in for the telephony (CTI) client library's Provider: the application's session with the
// call-control server. Open logs in to the in-memory call switch (CallSwitch) instead of a server.
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CTITraceModule;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNProvider;
import com.cisco.cti.client.ICCNProviderEvents;

import java.util.Enumeration;

public class Provider implements ICCNProvider
{
    private CallSwitch sw;
    private String login;
    private String password;

    public Provider(CTITraceModule traceModule)
    {
    }

    public void setAppInfo(String appInfo)       { }
    /**
     * Both setters ignore their value because Open goes to the in-memory switch, whereas the
     * library's Provider uses the server name to reach the CTI server.
     */
    public void setServerName(String serverName) { }
    public void setLogin(String login)           { this.login = login; }
    public void setPassword(String password)     { this.password = password; }

    public void Open(ICCNProviderEvents listener) throws CCNException
    {
        CallSwitch s = CallSwitch.get();
        s.open(listener, login, password);
        sw = s;
    }

    public boolean canControlAnyDevice()
    {
        return true;
    }

    public void Close()
    {
        if (sw != null)
            sw.close();
        sw = null;
    }

    public ICCNDevice CreateDevice(String deviceName) throws CCNException
    {
        return switchOpen().createDevice(deviceName);
    }

    public ICCNDevice GetDevice(String deviceName) throws CCNException
    {
        return switchOpen().getDevice(deviceName);
    }

    public void RemoveDevice(String deviceName) throws CCNException
    {
        switchOpen().removeDevice(deviceName);
    }

    public CCNGlobalCallID CreateGlobalCallID() throws CCNException
    {
        return switchOpen().newGlobalCallID();
    }

    public Enumeration EnumerateDevices() throws CCNException
    {
        return switchOpen().devices();
    }

    private CallSwitch switchOpen() throws CCNException
    {
        if (sw == null)
            throw new CCNException(CallSwitch.FAILED, "provider is not open");
        return sw;
    }
}
