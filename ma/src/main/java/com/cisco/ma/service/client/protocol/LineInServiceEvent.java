/*
 * Event message with code 54 carrying a device name and a line number. LineOutOfServiceEvent has
 * the same two fields under code 53.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the line in service event message.
 *
 */
public final class LineInServiceEvent extends Event {

    private static final Field[] serializableFields = calculateSerializableFields(LineInServiceEvent.class);

    public String deviceName;
    public String lineNumber;

    public LineInServiceEvent() {
        super(54);
    }

    /**
     * Events take only a code, with no sequence number.
     */
    public LineInServiceEvent(String deviceName, String lineNumber) {
        super(54);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
