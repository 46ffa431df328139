/*
 * Request message with code 77 carrying one assistant ID. The matching response class, code 78,
 * holds an array of ManagerConfigManagerData.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get assistant information request command message.
 *
 */
public final class ManagerConfigGetAssistantInfoRequest extends Request {

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigGetAssistantInfoRequest.class);

    public String assistantID;

    public ManagerConfigGetAssistantInfoRequest() {
        super(0, 77);
    }

    /**
     * Sequence number first, then the code, as in the other Request constructors.
     */
    public ManagerConfigGetAssistantInfoRequest(int sequenceNumber, String assistantID) {
        super(sequenceNumber, 77);
        this.assistantID = assistantID;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
