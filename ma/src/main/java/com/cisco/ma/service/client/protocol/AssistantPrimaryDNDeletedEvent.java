/*
 * An event that carries a primary DN and a device name, differing from the added-DN event only in
 * the constant 88 passed to Event. Its field array is computed once from the class at load time,
 * and every instance shares it through getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantPrimaryDNDeletedEvent extends Event
{
    public String primaryDN;
    public String deviceName;
    
    /**
     * The first class initialization resolves the class by its fully qualified name and caches it
     * in assistantPrimaryDNDeletedEventClass.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantPrimaryDNDeletedEvent.assistantPrimaryDNDeletedEventClass == null ? (AssistantPrimaryDNDeletedEvent.assistantPrimaryDNDeletedEventClass = AssistantPrimaryDNDeletedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantPrimaryDNDeletedEvent")) : AssistantPrimaryDNDeletedEvent.assistantPrimaryDNDeletedEventClass);
    static Class assistantPrimaryDNDeletedEventClass;
    
    public AssistantPrimaryDNDeletedEvent() {
        // Both fields start as null.
        super(88);
    }
    
    /**
     * Takes the same parameters in the same order as the added-DN event's constructor.
     */
    public AssistantPrimaryDNDeletedEvent(final String primaryDN, final String deviceName) {
        super(88);
        this.primaryDN = primaryDN;
        this.deviceName = deviceName;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantPrimaryDNDeletedEvent.serializableFields;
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
