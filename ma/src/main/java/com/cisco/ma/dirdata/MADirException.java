package com.cisco.ma.dirdata;

/**
 * A directory read or write failed. getHResult() gives the numeric failure code.
 */
public class MADirException extends Exception
{
    private final int hResult;

    public MADirException(int hResult, String message)
    {
        super(message);
        this.hResult = hResult;
    }

    public int getHResult()
    {
        return hResult;
    }
}
