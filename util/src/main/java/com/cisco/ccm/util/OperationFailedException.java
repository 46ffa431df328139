/*
 * An exception that can carry an integer failure code from OperationFailureCode; the code stays
 * UNKNOWN unless the two-argument constructor sets it.
 */
package com.cisco.ccm.util;

public class OperationFailedException extends Exception
{
    public int failureCode = OperationFailureCode.UNKNOWN;
	
	public OperationFailedException()
	{
		super();
	}
	
	public OperationFailedException(String message)
	{
		super(message);
	}
    
    public OperationFailedException(String message, int failureCode)
    {
        super(message);
        this.failureCode = failureCode;
    }
    
    public int getFailureCode() { return failureCode; }
}
