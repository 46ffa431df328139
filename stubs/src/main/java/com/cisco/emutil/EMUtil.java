// Stand-in for the platform extension-mobility library's EMUtil: who is logged in on which phone,
// read at each call from em.properties in the stand-in data folder (system property "stubs.data",
// default stubs/data); each line "<device name>=<user id>" is one login.
package com.cisco.emutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

public class EMUtil
{
    /** The application user's credentials; the logins file asks for none. */
    public EMUtil(String user, String password)
    {
    }

    /** The user logged in on the device, or null. */
    public String getDeviceLoginStatus(String deviceName) throws IOException
    {
        Properties logins = logins();
        for (String device : logins.stringPropertyNames())
        {
            if (device.equalsIgnoreCase(deviceName))
            {
                return logins.getProperty(device);
            }
        }
        return null;
    }

    /** The devices (String) the user is logged in on, in name order; empty if none. */
    public Vector getUserLoginStatus(String userID) throws IOException
    {
        Properties logins = logins();
        Vector<String> devices = new Vector<String>();
        for (String device : logins.stringPropertyNames())
        {
            if (logins.getProperty(device).equalsIgnoreCase(userID))
            {
                devices.addElement(device);
            }
        }
        Collections.sort(devices);
        return devices;
    }

    private static Properties logins() throws IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(System.getProperty("stubs.data", "stubs/data"), "em.properties")))
        {
            p.load(in);
        }
        return p;
    }
}
