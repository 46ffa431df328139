package com.cisco.ma.service;

public class MADataException
    extends MAException 
{
    /**
     * Constructor for MADataException.
     * @param message
     */
    public MADataException(String message)
    {
        // MAException subtype; catching MAException also catches this one.
        super(message);
    }
}
