/*
 * Builds the request that asks the service layer for its version, handing a fixed message type and
 * a sequence number to the Request superclass and exposing a reflected field list computed once
 * per class.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Request the Service Layer version.
 *
 */

public final class VersionRequest extends Request {

    static Class versionRequestClass;
    /**
     * Computed during class initialisation; the null check stores the resolved Class in the static
     * field so it is looked up at most once.
     */
    private static final Field[] serializableFields = calculateSerializableFields(versionRequestClass == null ? (versionRequestClass = classForName("com.cisco.ma.service.client.protocol.VersionRequest")) : versionRequestClass);

    public VersionRequest() {
        // With no argument the sequence number defaults to 0.
        super(0, 85);
    }

    public VersionRequest(int sequenceNumber) {
        super(sequenceNumber, 85);
    }

    Field[] getSerializableFields() {
        return serializableFields;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ce) {
            // A missing class is rethrown as an Error so the static initialiser can call this
            // without declaring a checked exception.
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }

}
