/*
 * Carries the service layer's version string back to the client, passing a fixed message type to
 * the Response superclass and exposing a reflected field list computed once per class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * The result of an Version Request.
 *
 */

public final class VersionResponse extends Response {

    /**
     * Left null by the no-argument constructor.
     */
    public String version;

    static Class versionResponseClass;
    /**
     * Resolved while the class initialises; the static Class field caches the lookup so later
     * reads reuse it.
     */
    private static final Field[] serializableFields = calculateSerializableFields(versionResponseClass == null ? (versionResponseClass = classForName("com.cisco.ma.service.client.protocol.VersionResponse")) : versionResponseClass);

    public VersionResponse() {
        super(86);
    }
        
    public VersionResponse(int sequenceNumber, String version) {
        // The message type is passed first and the sequence number second, the reverse of the
        // order VersionRequest passes to its superclass.
        super(86, sequenceNumber);
        this.version = version;
}
    
    Field[] getSerializableFields() {
        return serializableFields;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }
    
}
