/*
 * Heartbeat message with code 39 and no fields of its own. It extends Message directly and takes
 * no sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the service heartbeat message.
 *
 */
public final class HeartbeatMessage extends Message {

    private static final Field[] serializableFields = calculateSerializableFields(HeartbeatMessage.class);

    public HeartbeatMessage()
    {
        super(39);
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
