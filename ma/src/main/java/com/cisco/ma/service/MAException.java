package com.cisco.ma.service;

/**
 * Assistant Application Exception
 * 
 */
public class MAException
    extends Exception 
{
    /**
     * Constructor for MAException.
     * @param message
     */
    public MAException(String message)
    {
        // Base of MADBException, MADataException and MAInconsistantDataException; a message is
        // always required.
        super(message);
    }
}
