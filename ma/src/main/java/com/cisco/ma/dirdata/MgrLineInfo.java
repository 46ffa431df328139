package com.cisco.ma.dirdata;

/**
 * One line of a manager's phone, as the directory keeps it.
 */
public class MgrLineInfo
{
    private final String  lineNumber;
    private final boolean isPrimary;

    public MgrLineInfo(String lineNumber, boolean isPrimary)
    {
        this.lineNumber = lineNumber;
        this.isPrimary  = isPrimary;
    }

    public String getLineNumber()
    {
        return lineNumber;
    }

    public boolean getIsPrimary()
    {
        return isPrimary;
    }
}
