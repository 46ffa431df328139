// Stand-in for the platform configuration-database library's CMDBLException: a failed database call.
package com.cisco.ccm.database;

public class CMDBLException extends Exception
{
    public CMDBLException(String message)
    {
        super(message);
    }
}
