/*
 * Nested element, not a message: it extends ProtocolElement, has no code, and pairs an assistant's
 * user ID with a name. ManagerConfigManagerData holds an array of these.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the assistant information element.
 *
 */
public final class ManagerConfigAssistantData extends ProtocolElement {

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigAssistantData.class);

    public String userID;
    public String name;

    /**
     * Leaves both fields null.
     */
    public ManagerConfigAssistantData() {
    }

    public ManagerConfigAssistantData(String userID, String name) {
        this.userID = userID;
        this.name = name;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
