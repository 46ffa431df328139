/*
 * A request that carries a userID and a password, which Request receives as the sequence number
 * followed by the constant 13. Its serializable fields come from a static array that is computed
 * once from the class at load time.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AuthenticateRequest extends Request
{
    public String userID;
    public String password;
    
    /**
     * The class is resolved by name here and cached in authenticateRequestClass, which is still
     * null because it is declared below.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AuthenticateRequest.authenticateRequestClass == null ? (AuthenticateRequest.authenticateRequestClass = AuthenticateRequest.classForName("com.cisco.ma.service.client.protocol.AuthenticateRequest")) : AuthenticateRequest.authenticateRequestClass);
    static Class authenticateRequestClass;
    
    public AuthenticateRequest() {
        // Sequence number 0, with userID and password both null.
        super(0, 13);
    }
    
    /**
     * Both strings are stored as given, with no checks.
     */
    public AuthenticateRequest(final int sequenceNumber, final String userID, final String password) {
        super(sequenceNumber, 13);
        this.userID = userID;
        this.password = password;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AuthenticateRequest.serializableFields;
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
