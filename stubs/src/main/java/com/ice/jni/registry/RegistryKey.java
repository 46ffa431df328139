// Stand-in for the Windows registry library's RegistryKey: a key path whose string values come from
// registry.properties (see Registry).
package com.ice.jni.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RegistryKey
{
    private final String path;

    RegistryKey(String path)
    {
        this.path = path;
    }

    /** The key path under this key; the class name and access mask are not used by the stand-in. */
    public RegistryKey createSubKey(String subKey, String className, int access)
    {
        return new RegistryKey(path + "\\" + subKey);
    }

    public RegistryValue getValue(String valueName) throws IOException
    {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(new File(System.getProperty("stubs.data", "stubs/data"), "registry.properties")))
        {
            values.load(in);
        }
        String data = values.getProperty(path.substring(path.lastIndexOf('\\') + 1) + "/" + valueName);
        if (data == null)
        {
            throw new IllegalArgumentException("no value " + valueName + " under " + path);
        }
        return new RegStringValue(data);
    }
}
