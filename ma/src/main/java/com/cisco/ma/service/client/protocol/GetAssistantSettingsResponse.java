/*
 * Response message with code 107 carrying an assistant ID and that assistant's settings as one
 * string. Its reflected field list is computed once at class initialization and returned by
 * getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get assistants settings response command message.
 *
 */
public final class GetAssistantSettingsResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(GetAssistantSettingsResponse.class);

    public String assistantID;
    public String settingsData;

    public GetAssistantSettingsResponse() {
        super(107);
    }

    /**
     * The response code goes first and the sequence number second.
     */
    public GetAssistantSettingsResponse(int sequenceNumber, String assistantID, String settingsData) {
        super(107, sequenceNumber);
        this.assistantID = assistantID;
        this.settingsData = settingsData;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
