/*
 * Response message with code 2 that adds no fields of its own. Its serializable field list is
 * still computed for its own class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the make call response command message.
 *
 */
public final class MakeCallResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(MakeCallResponse.class);

    /**
     * Sets only the code.
     */
    public MakeCallResponse() {
        super(2);
    }

    public MakeCallResponse(int sequenceNumber) {
        super(2, sequenceNumber);
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
