/*
 * Integer codes stored in OperationFailedException.failureCode; the default is UNKNOWN.
 */
package com.cisco.ccm.util;

public class OperationFailureCode
{
    public static final int UNKNOWN = 0;

    public static final int ACTIVE_CALL_ALREADY_EXISTS = 1;

    public static final int CONFERENCE_FULL = 2;
}
