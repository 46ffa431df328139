// Stand-in for the telephony (CTI) client library's CCNException: the error a request to the
// call-control server ends with, carrying the server's result code.
package com.cisco.cti.client;

public class CCNException extends Exception
{
    private final int hResult;

    public CCNException(int hResult, String message)
    {
        super(message);
        this.hResult = hResult;
    }

    public int getHResult()
    {
        return hResult;
    }

    public String toString()
    {
        return "CCNException(0x" + Integer.toHexString(hResult).toUpperCase() + "): " + getMessage();
    }
}
