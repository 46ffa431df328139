package com.cisco.ccm.util;

/**
 * A long running operation to queue for serial execution.
 */
public interface QueuableOperation
{
    /**
     * Execute the queuable operation
     */
    public void execute()
        throws OperationFailedException;
}
