/*
 * Response message with code 25 holding a manager ID and an intercom call ID, both as strings.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the make intercom call response command message.
 *
 */
public final class MakeIntercomCallResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(MakeIntercomCallResponse.class);

    public String managerID;
    public String intercomCallID;

    public MakeIntercomCallResponse() {
        super(25);
    }

    /**
     * The code goes first and the sequence number second, the reverse of the Request constructors.
     * Both strings are stored as given, with null allowed.
     */
    public MakeIntercomCallResponse(int sequenceNumber, String managerID, String intercomCallID) {
        super(25, sequenceNumber);
        this.managerID = managerID;
        this.intercomCallID = intercomCallID;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
