// Stand-in for the Windows registry library's RegistryValue: a value of a key.
package com.ice.jni.registry;

public class RegistryValue
{
    RegistryValue()
    {
    }
}
