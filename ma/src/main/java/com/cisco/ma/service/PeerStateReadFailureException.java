/*
 * Checked exception with public constructors, taking an optional description.
 */
package com.cisco.ma.service;

public class PeerStateReadFailureException extends Exception 
{
    public PeerStateReadFailureException()
    {
        super();
    }
    
    public PeerStateReadFailureException(String description)
    {
        super(description);
    }
}
