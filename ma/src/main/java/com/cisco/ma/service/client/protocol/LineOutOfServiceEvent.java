/*
 * Event message with code 53 carrying a device name and a line number. It mirrors
 * LineInServiceEvent, which uses code 54, and the code is the only difference between the two
 * classes.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the line out of service event message.
 *
 */
public final class LineOutOfServiceEvent extends Event {

    private static final Field[] serializableFields = calculateSerializableFields(LineOutOfServiceEvent.class);

    public String deviceName;
    public String lineNumber;

    /**
     * Leaves both fields null.
     */
    public LineOutOfServiceEvent() {
        super(53);
    }

    public LineOutOfServiceEvent(String deviceName, String lineNumber) {
        super(53);
        this.deviceName = deviceName;
        this.lineNumber = lineNumber;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
