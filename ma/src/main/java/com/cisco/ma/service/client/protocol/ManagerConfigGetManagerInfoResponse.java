/*
 * Response message with code 82 carrying one ManagerConfigManagerData record. The code 78 response
 * carries an array of them instead.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get manager information response command message.
 *
 */
public final class ManagerConfigGetManagerInfoResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigGetManagerInfoResponse.class);

    public ManagerConfigManagerData manager;

    public ManagerConfigGetManagerInfoResponse() {
        super(82);
    }

    /**
     * The record is stored by reference, so changes made to it after construction show up in this
     * message.
     */
    public ManagerConfigGetManagerInfoResponse(int sequenceNumber, ManagerConfigManagerData manager) {
        super(82, sequenceNumber);
        this.manager = manager;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
