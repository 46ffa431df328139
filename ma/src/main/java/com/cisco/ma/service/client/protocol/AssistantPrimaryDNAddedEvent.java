/*
 * An event that carries a primary DN and a device name, built on Event with the constant 87. It
 * mirrors the deleted-DN event, which uses 88, in shape and construction. Its serializable-field
 * array is computed once from the class during static initialization and returned unchanged by
 * getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantPrimaryDNAddedEvent extends Event
{
    public String primaryDN;
    public String deviceName;
    
    /**
     * The class reference is cached in assistantPrimaryDNAddedEventClass, which is declared after
     * this line and therefore null when this runs.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantPrimaryDNAddedEvent.assistantPrimaryDNAddedEventClass == null ? (AssistantPrimaryDNAddedEvent.assistantPrimaryDNAddedEventClass = AssistantPrimaryDNAddedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantPrimaryDNAddedEvent")) : AssistantPrimaryDNAddedEvent.assistantPrimaryDNAddedEventClass);
    static Class assistantPrimaryDNAddedEventClass;
    
    /**
     * Leaves both strings null for later assignment.
     */
    public AssistantPrimaryDNAddedEvent() {
        super(87);
    }
    
    /**
     * Stores both values as passed, without checks.
     */
    public AssistantPrimaryDNAddedEvent(final String primaryDN, final String deviceName) {
        super(87);
        this.primaryDN = primaryDN;
        this.deviceName = deviceName;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantPrimaryDNAddedEvent.serializableFields;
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
