package com.cisco.ma.dirdata;

/**
 * One line of an assistant's phone that serves a manager: the assistant's line number, the
 * manager's user ID and the manager line it stands for.
 */
public class AsstLineInfo
{
    private final String lineNumber;
    private final String mgrID;
    private final String mgrLine;

    public AsstLineInfo(String lineNumber, String mgrID, String mgrLine)
    {
        this.lineNumber = lineNumber;
        this.mgrID      = mgrID;
        this.mgrLine    = mgrLine;
    }

    public String getLineNumber()
    {
        return lineNumber;
    }

    public String getMgrID()
    {
        return mgrID;
    }

    public String getMgrLine()
    {
        return mgrLine;
    }
}
