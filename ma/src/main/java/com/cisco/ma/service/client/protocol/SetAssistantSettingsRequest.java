/*
 * Request message carrying a user ID and a settings string under the fixed value 104, with its
 * field array computed once when the class initializes.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SetAssistantSettingsRequest extends Request {

    private static final Field[] serializableFields = 
        calculateSerializableFields((SetAssistantSettingsRequest.ownClass != null ? SetAssistantSettingsRequest.ownClass : (SetAssistantSettingsRequest.ownClass = SetAssistantSettingsRequest.classForName("com.cisco.ma.service.client.protocol.SetAssistantSettingsRequest"))));
    public String userID;
    public String settingsData;

    static Class ownClass;

    /**
     * Uses sequence number 0 and leaves userID and settingsData null.
     */
    public SetAssistantSettingsRequest() {
        super(0, 104);
    }

    public SetAssistantSettingsRequest(int sequenceNumber, String userID, String settingsData) {
        super(sequenceNumber, 104);
        this.userID = userID;
        this.settingsData = settingsData;
    }

    /**
     * Returns the one static array, so every instance shares it and a change to its elements would
     * be seen by all of them.
     */
    Field[] getSerializableFields() {
        return serializableFields;
    }

    static  Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
