// Stand-in for the Windows registry library's Registry: the root keys. The values are read from
// registry.properties in the stand-in data folder (system property "stubs.data", default
// stubs/data), where a line "<last name of the key path>/<value name>=<data>" holds one string value.
package com.ice.jni.registry;

public class Registry
{
    public static final RegistryKey HKEY_CLASSES_ROOT = new RegistryKey("HKEY_CLASSES_ROOT");
    public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");
    public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");
    public static final RegistryKey HKEY_USERS = new RegistryKey("HKEY_USERS");
    public static final RegistryKey HKEY_PERFORMANCE_DATA = new RegistryKey("HKEY_PERFORMANCE_DATA");
    public static final RegistryKey HKEY_CURRENT_CONFIG = new RegistryKey("HKEY_CURRENT_CONFIG");
    public static final RegistryKey HKEY_DYN_DATA = new RegistryKey("HKEY_DYN_DATA");
}
