/*
 * An event that carries three strings: the assistant id, the new intercom DN and the new device
 * name. It is built on Event with the constant 50, either empty for later filling or fully
 * populated by the three-argument constructor. A single serializable-field array is derived from
 * the class at load time.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantIntercomDNChangedEvent extends Event
{
    public String asstID;
    public String newIntercomDN;
    public String newDeviceName;
    
    /**
     * On first class initialization the cache field is still null, so the class is resolved by
     * name and stored before the fields are calculated.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantIntercomDNChangedEvent.assistantIntercomDNChangedEventClass == null ? (AssistantIntercomDNChangedEvent.assistantIntercomDNChangedEventClass = AssistantIntercomDNChangedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantIntercomDNChangedEvent")) : AssistantIntercomDNChangedEvent.assistantIntercomDNChangedEventClass);
    static Class assistantIntercomDNChangedEventClass;
    
    /**
     * All three strings start as null.
     */
    public AssistantIntercomDNChangedEvent() {
        super(50);
    }
    
    /**
     * The arguments are assigned as given, with no null or format checks.
     */
    public AssistantIntercomDNChangedEvent(final String asstID, final String newIntercomDN, final String newDeviceName) {
        super(50);
        this.asstID = asstID;
        this.newIntercomDN = newIntercomDN;
        this.newDeviceName = newDeviceName;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantIntercomDNChangedEvent.serializableFields;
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
