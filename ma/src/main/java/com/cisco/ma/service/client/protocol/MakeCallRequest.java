/*
 * Request message with code 1 carrying calling and destination addresses, user data bytes and an
 * isDialable flag. MakeCallResponse uses code 2.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the make call request command message.
 *
 */
public final class MakeCallRequest extends Request {

    private static final Field[] serializableFields = calculateSerializableFields(MakeCallRequest.class);

    public String callingAddress;
    public String destAddress;
    public byte[] userData;
    public boolean isDialable;

    public MakeCallRequest() {
        super(0, 1);
    }

    public MakeCallRequest(int sequenceNumber, String callingAddress, String destAddress, byte[] userData,
            boolean isDialable) {
        super(sequenceNumber, 1);
        this.callingAddress = callingAddress;
        this.destAddress = destAddress;
        // Keeps the caller's array itself, unlike GetKeyResponse, which copies its key. Later
        // edits to the array therefore change this message.
        this.userData = userData;
        this.isDialable = isDialable;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
