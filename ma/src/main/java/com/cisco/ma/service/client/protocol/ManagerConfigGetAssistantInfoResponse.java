/*
 * Response message with code 78 carrying an array of manager records. Each record is a
 * ManagerConfigManagerData with its own nested assistants.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get assistant information response command message.
 *
 */
public final class ManagerConfigGetAssistantInfoResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigGetAssistantInfoResponse.class);

    public ManagerConfigManagerData[] managers;

    public ManagerConfigGetAssistantInfoResponse() {
        super(78);
    }

    public ManagerConfigGetAssistantInfoResponse(int sequenceNumber, ManagerConfigManagerData[] managers) {
        super(78, sequenceNumber);
        // Stores the array as passed, without copying. A null or empty array is accepted
        // unchanged.
        this.managers = managers;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
