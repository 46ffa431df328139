/*
 * Checked exception whose constructors are package-private, so only code in com.cisco.ma.service
 * can throw a new one.
 */
package com.cisco.ma.service;

public class LoginFailedException extends Exception 
{

    /**
     * Constructor for LoginFailedException.
     */
    LoginFailedException()
    {
        super();
    }

    /**
     * Constructor for LoginFailedException.
     */
    LoginFailedException(String description)
    {
        super(description);
    }
}
