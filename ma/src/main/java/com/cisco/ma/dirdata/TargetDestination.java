package com.cisco.ma.dirdata;

import com.cisco.services.tracing.ConditionalTrace;

/**
 * Where a call goes: type 1 is a directory number (targetNumber); type 2 is the assistant for a
 * manager's divert, or the paired manager line for an assistant's immediate divert. A new target
 * has type 0 and an empty number.
 */
public class TargetDestination
{
    private int    targetType   = 0;
    private String targetNumber = "";

    public TargetDestination()
    {
    }

    public int getTargetType()
    {
        return targetType;
    }

    public void setTargetType(int targetType)
    {
        this.targetType = targetType;
    }

    public String getTargetNumber()
    {
        return targetNumber;
    }

    public void setTargetNumber(String targetNumber)
    {
        this.targetNumber = targetNumber;
    }

    public void dump(ConditionalTrace trace)
    {
        if (trace.isEnabled())
        {
            trace.println("Target Type = " + targetType);
            trace.println("Target Number = " + targetNumber);
        }
    }
}
