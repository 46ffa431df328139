/*
 * A field-less event that gives Event the constant 113. Like its sibling messages, it looks itself
 * up by name during static initialization to build a shared serializable-field array.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantGoOffLineEvent extends Event
{
    /**
     * Because the cache field is declared after this line, it is still null when this runs.
     * classForName therefore fills it, and calculateSerializableFields uses that class.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantGoOffLineEvent.assistantGoOffLineEventClass == null ? (AssistantGoOffLineEvent.assistantGoOffLineEventClass = AssistantGoOffLineEvent.classForName("com.cisco.ma.service.client.protocol.AssistantGoOffLineEvent")) : AssistantGoOffLineEvent.assistantGoOffLineEventClass);
    static Class assistantGoOffLineEventClass;
    
    public AssistantGoOffLineEvent() {
        super(113);
    }
    
    @Override
    Field[] getSerializableFields() {
        // The same static array is returned every time; it is not copied.
        return AssistantGoOffLineEvent.serializableFields;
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
