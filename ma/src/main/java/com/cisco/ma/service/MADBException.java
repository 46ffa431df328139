package com.cisco.ma.service;

public class MADBException
    extends MAException 
{
    /**
     * Constructor for MADBException.
     * @param message
     */
    public MADBException(String message)
    {
        // MAException subtype; catching MAException also catches this one.
        super(message);
    }
}
