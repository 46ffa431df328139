/*
 * An event that describes a proxy DN change for an assistant: the proxy DN, device names, manager
 * id and name, primary and intercom DNs, five boolean flags, an isNew flag and an integer
 * filterMode. It is built on Event with the constant 47. The no-arg constructor leaves everything
 * at default values, while the fourteen-argument constructor fills every field in declaration
 * order. A shared field array is computed once when the class loads.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantProxyDNChangedEvent extends Event
{
    public boolean isNew;
    public String proxyDN;
    public String asstDeviceName;
    public String mgrID;
    public String mgrDeviceName;
    public String mgrName;
    public String primaryDN;
    public String intercomDN;
    public boolean loggedIn;
    public boolean filterEnabled;
    public boolean watchEnabled;
    public boolean dndEnabled;
    public boolean sacEnabled;
    public int filterMode;
    
    /**
     * The class reference is resolved through classForName, because the cache field declared below
     * is still null while this initializer runs.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantProxyDNChangedEvent.assistantProxyDNChangedEventClass == null ? (AssistantProxyDNChangedEvent.assistantProxyDNChangedEventClass = AssistantProxyDNChangedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantProxyDNChangedEvent")) : AssistantProxyDNChangedEvent.assistantProxyDNChangedEventClass);
    static Class assistantProxyDNChangedEventClass;
    
    public AssistantProxyDNChangedEvent() {
        // Strings start as null, the booleans as false and filterMode as 0.
        super(47);
    }
    
    /**
     * Parameters follow the field declaration order. Several adjacent parameters share a type
     * (String or boolean), so swapped arguments compile without error.
     */
    public AssistantProxyDNChangedEvent(final boolean isNew, final String proxyDN, final String asstDeviceName, final String mgrID, final String mgrDeviceName, final String mgrName, final String primaryDN, final String intercomDN, final boolean loggedIn, final boolean filterEnabled, final boolean watchEnabled, final boolean dndEnabled, final boolean sacEnabled, final int filterMode) {
        super(47);
        this.isNew = isNew;
        this.proxyDN = proxyDN;
        this.asstDeviceName = asstDeviceName;
        this.mgrID = mgrID;
        this.mgrDeviceName = mgrDeviceName;
        this.mgrName = mgrName;
        this.primaryDN = primaryDN;
        this.intercomDN = intercomDN;
        this.loggedIn = loggedIn;
        this.filterEnabled = filterEnabled;
        this.watchEnabled = watchEnabled;
        this.dndEnabled = dndEnabled;
        this.sacEnabled = sacEnabled;
        // filterMode is stored as given, with no range check.
        this.filterMode = filterMode;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantProxyDNChangedEvent.serializableFields;
    }
    
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
