/*
 * An event with no payload fields. It passes the constant 49 to Event, and getSerializableFields
 * returns a field list computed once when the class is initialized.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantDeletedEvent extends Event
{
    /**
     * Calculated in the static initializer, with the class looked up by name the first time and
     * then cached in assistantDeletedEventClass.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantDeletedEvent.assistantDeletedEventClass == null ? (AssistantDeletedEvent.assistantDeletedEventClass = AssistantDeletedEvent.classForName("com.cisco.ma.service.client.protocol.AssistantDeletedEvent")) : AssistantDeletedEvent.assistantDeletedEventClass);
    static Class assistantDeletedEventClass;
    
    public AssistantDeletedEvent() {
        super(49);
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantDeletedEvent.serializableFields;
    }
    
    /**
     * If the named class cannot be found, a NoClassDefFoundError is thrown, and because it is an
     * Error it escapes class initialization unwrapped.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
