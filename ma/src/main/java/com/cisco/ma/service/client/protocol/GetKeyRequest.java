/*
 * Request message with code 40 that names one user ID. GetKeyResponse uses the next code, 41.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get encryption key request command message.
 *
 */
public final class GetKeyRequest extends Request {

    private static final Field[] serializableFields = calculateSerializableFields(GetKeyRequest.class);

    public String userID;

    public GetKeyRequest() {
        super(0, 40);
    }

    /**
     * Unlike the Response constructors, Request takes the sequence number first and the code
     * second.
     */
    public GetKeyRequest(int sequenceNumber, String userID) {
        super(sequenceNumber, 40);
        this.userID = userID;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
