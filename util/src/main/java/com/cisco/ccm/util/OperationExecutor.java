package com.cisco.ccm.util;

/**
 * An abstract interface to just run operations which might be QueuableOperations or not.
 */
public interface OperationExecutor
{
    public void execute( QueuableOperation operation );
}
