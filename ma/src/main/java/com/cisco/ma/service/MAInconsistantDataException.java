/*
 * Subtype of MAException, so a handler for MAException also catches it; requires a message.
 */
package com.cisco.ma.service;

public class MAInconsistantDataException
    extends MAException 
{
    /**
     * Constructor for MAInconsistantDataException.
     * @param message
     */
    public MAInconsistantDataException(String message)
    {
        super(message);
    }
}
