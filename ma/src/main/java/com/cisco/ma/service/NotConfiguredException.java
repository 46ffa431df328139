/*
 * Checked exception built with or without a description message.
 */
package com.cisco.ma.service;

public class NotConfiguredException extends Exception 
{
    public NotConfiguredException()
    {
        super();
    }
    
    public NotConfiguredException(String description)
    {
        super(description);
    }
}
