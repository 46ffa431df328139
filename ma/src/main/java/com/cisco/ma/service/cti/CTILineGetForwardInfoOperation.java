/*
 * Runs one forwarding query against a CTI line as a queueable operation. The constructor stores
 * the line, execute asks it for its forwarding entries and keeps them in fwdArray, and getFwdArray
 * returns them, so the result means something only after execute has returned normally. A
 * CCNException is traced with the line name and rethrown as OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNCallForwardInformation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.service.MAServiceImpl;

public class CTILineGetForwardInfoOperation
implements QueuableOperation {

    // creation parameters
    ICCNLine line = null;

    // results
    CCNCallForwardInformation[] fwdArray;

    public CTILineGetForwardInfoOperation(ICCNLine line) {
	this.line = line;
    }

    public void execute()
    throws OperationFailedException
    {
	try {
	    // On failure fwdArray is left as it was, which is null if no earlier call succeeded.
	    fwdArray = line.getCtiForwarding();
	} catch (CCNException ce) {
	    MAServiceImpl.trace.errorTrace(" CTILineGetForwardInfoOperation failed - caught CCNException - " + ce +
			     " for line - " + line.getName());
	    throw new OperationFailedException("CTILineGetForwardInfoOperation failed - caught CCNException - " + ce);
	}
	return; 
    }

    public CCNCallForwardInformation[] getFwdArray() {
	return fwdArray;
    }

    public ICCNLine getLine() {
	return line;
    }
}
