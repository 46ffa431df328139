/*
 * A response with no payload fields, built on Response with the constant 14, with or without a
 * sequence number. It follows the shared pattern of computing one field array at class load and
 * returning it from getSerializableFields.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AuthenticateResponse extends Response
{
    /**
     * Runs once, during class initialization, and resolves the class by its fully qualified name
     * before the array is computed.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AuthenticateResponse.authenticateResponseClass == null ? (AuthenticateResponse.authenticateResponseClass = AuthenticateResponse.classForName("com.cisco.ma.service.client.protocol.AuthenticateResponse")) : AuthenticateResponse.authenticateResponseClass);
    static Class authenticateResponseClass;
    
    public AuthenticateResponse() {
        super(14);
    }
    
    public AuthenticateResponse(final int sequenceNumber) {
        // The constant is passed first and the sequence number second, the opposite order to
        // AuthenticateRequest's constructor.
        super(14, sequenceNumber);
    }
    
    @Override
    Field[] getSerializableFields() {
        return AuthenticateResponse.serializableFields;
    }
    
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
