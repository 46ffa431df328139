/*
 * Response message with code 41 returning a user ID together with a key as raw bytes.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the get encryption key response command message.
 *
 */
public final class GetKeyResponse extends Response {

    private static final Field[] serializableFields = calculateSerializableFields(GetKeyResponse.class);

    public String userID;
    public byte[] key;

    public GetKeyResponse() {
        super(41);
    }

    public GetKeyResponse(int sequenceNumber, String userID, byte[] key) {
        super(41, sequenceNumber);
        this.userID = userID;
        // Copies the key so later changes to the caller's array do not reach this message. A null
        // key throws NullPointerException here.
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
