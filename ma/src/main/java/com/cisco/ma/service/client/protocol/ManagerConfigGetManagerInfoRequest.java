/*
 * Request message with code 81 carrying one manager ID. ManagerConfigGetManagerInfoResponse, code
 * 82, holds a single ManagerConfigManagerData.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get manager information request command message.
 *
 */
public final class ManagerConfigGetManagerInfoRequest extends Request {

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigGetManagerInfoRequest.class);

    public String managerID;

    /**
     * Uses sequence number 0 and leaves managerID null.
     */
    public ManagerConfigGetManagerInfoRequest() {
        super(0, 81);
    }

    /**
     * The sequence number is passed first and the code second, the reverse of Response.
     */
    public ManagerConfigGetManagerInfoRequest(int sequenceNumber, String managerID) {
        super(sequenceNumber, 81);
        this.managerID = managerID;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
