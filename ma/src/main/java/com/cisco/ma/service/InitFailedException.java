/*
 * Checked exception that carries an optional description and nothing more.
 */
package com.cisco.ma.service;

public class InitFailedException extends Exception 
{
    public InitFailedException()
    {
        super();
    }
    
    public InitFailedException(String description)
    {
        super(description);
    }
}
