package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationExecutor;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.client.protocol.Message;

// a couple of internal interface for managers to worker classes

public interface CTIOperationExecutor
	extends OperationExecutor {

	/**
	 * Three ways to submit a queued operation; the last two pass extra context along with it.
	 */
	void execute(QueuableOperation op);

	void execute(QueuableOperation op, boolean fLastIfQueued);

	void execute(QueuableOperation op, Message ev);

}
