/*
 * Checked exception with package-private constructors, so only this package creates it.
 */
package com.cisco.ma.service;

public class InvalidUserStateException extends Exception 
{
    InvalidUserStateException()
    {
        super();
    }
    
    InvalidUserStateException(String description)
    {
        super(description);
    }
}
