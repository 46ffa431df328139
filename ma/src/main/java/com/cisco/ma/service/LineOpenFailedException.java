/*
 * Checked exception that only classes in this package can construct.
 */
package com.cisco.ma.service;

public class LineOpenFailedException extends Exception 
{
    LineOpenFailedException()
    {
        super();
    }
    
    LineOpenFailedException(String description)
    {
        super(description);
    }
}
