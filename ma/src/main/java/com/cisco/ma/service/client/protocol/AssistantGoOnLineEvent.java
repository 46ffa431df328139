/*
 * A payload-free event built with the constant 114. It exposes one field array, computed once from
 * its own class at load time, to whatever serializes Event subclasses through
 * getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantGoOnLineEvent extends Event
{
    /**
     * The lookup uses the class's fully qualified name; renaming or moving the class without
     * changing this string makes class initialization fail with NoClassDefFoundError.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantGoOnLineEvent.assistantGoOnLineEventClass == null ? (AssistantGoOnLineEvent.assistantGoOnLineEventClass = AssistantGoOnLineEvent.classForName("com.cisco.ma.service.client.protocol.AssistantGoOnLineEvent")) : AssistantGoOnLineEvent.assistantGoOnLineEventClass);
    static Class assistantGoOnLineEventClass;
    
    public AssistantGoOnLineEvent() {
        super(114);
    }
    
    @Override
    Field[] getSerializableFields() {
        // Every instance returns this single shared array.
        return AssistantGoOnLineEvent.serializableFields;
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
