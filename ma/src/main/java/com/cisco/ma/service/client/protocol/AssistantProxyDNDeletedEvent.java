/*
 * An event that carries a proxy DN and a device name, built on Event with the constant 48. Like
 * the other events, it builds its serializable-field array once, from the class looked up by name,
 * and shares that array across all instances.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantProxyDNDeletedEvent extends Event
{
    public String proxyDN;
    public String deviceName;
    
    /**
     * At this point assistantProxyDNDeletedEventClass is null, so the class is looked up and
     * cached before calculateSerializableFields runs.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantProxyDNDeletedEvent.assistantProxyDNDeletedEventClass == null ? (AssistantProxyDNDeletedEvent.assistantProxyDNDeletedEventClass = AssistantProxyDNDeletedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantProxyDNDeletedEvent")) : AssistantProxyDNDeletedEvent.assistantProxyDNDeletedEventClass);
    static Class assistantProxyDNDeletedEventClass;
    
    public AssistantProxyDNDeletedEvent() {
        // Both fields remain null until assigned.
        super(48);
    }
    
    /**
     * Stores both strings as passed; a null value is kept.
     */
    public AssistantProxyDNDeletedEvent(final String proxyDN, final String deviceName) {
        super(48);
        this.proxyDN = proxyDN;
        this.deviceName = deviceName;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantProxyDNDeletedEvent.serializableFields;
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
