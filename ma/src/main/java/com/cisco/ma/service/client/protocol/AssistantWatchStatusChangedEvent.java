/*
 * An event that reports a userID and whether watch is enabled, built on Event with the constant
 * 34. It can be created empty or with both values, and it exposes a single static
 * serializable-field array that is computed when the class is first initialized.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantWatchStatusChangedEvent extends Event
{
    public String userID;
    public boolean watchEnabled;
    
    /**
     * The name lookup runs during static initialization; on failure, the resulting
     * NoClassDefFoundError propagates as is, because it is already an Error.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantWatchStatusChangedEvent.assistantWatchStatusChangedEventClass == null ? (AssistantWatchStatusChangedEvent.assistantWatchStatusChangedEventClass = AssistantWatchStatusChangedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantWatchStatusChangedEvent")) : AssistantWatchStatusChangedEvent.assistantWatchStatusChangedEventClass);
    static Class assistantWatchStatusChangedEventClass;
    
    public AssistantWatchStatusChangedEvent() {
        // Leaves userID null and watchEnabled false.
        super(34);
    }
    
    /**
     * Both values are stored unchanged.
     */
    public AssistantWatchStatusChangedEvent(final String userID, final boolean watchEnabled) {
        super(34);
        this.userID = userID;
        this.watchEnabled = watchEnabled;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantWatchStatusChangedEvent.serializableFields;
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
