// Stand-in for the Windows registry library's RegStringValue: a string value of a key.
package com.ice.jni.registry;

public class RegStringValue extends RegistryValue
{
    private final String data;

    RegStringValue(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
