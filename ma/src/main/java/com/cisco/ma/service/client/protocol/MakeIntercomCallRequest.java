/*
 * Request message with code 24 naming a manager ID. MakeIntercomCallResponse uses code 25 and
 * returns a manager ID alongside an intercom call ID.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the make intercom call request command message.
 *
 */
public final class MakeIntercomCallRequest extends Request {

    private static final Field[] serializableFields = calculateSerializableFields(MakeIntercomCallRequest.class);

    public String managerID;

    public MakeIntercomCallRequest() {
        super(0, 24);
    }

    /**
     * The sequence number precedes the code, as in every Request subclass here.
     */
    public MakeIntercomCallRequest(int sequenceNumber, String managerID) {
        super(sequenceNumber, 24);
        this.managerID = managerID;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
