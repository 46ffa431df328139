/*
 * Fetches a CTI line's info as a queueable operation. The constructor stores the line, execute
 * calls getInfo and keeps the result, and getLineInfo returns it afterwards. A CCNException is
 * traced with the line name and rethrown as OperationFailedException, and lineInfo is left
 * unchanged.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNLine;
import com.cisco.cti.client.ICCNLineInfo;
import com.cisco.ma.service.MAServiceImpl;

public class CTILineGetInfoOperation
implements QueuableOperation {

    // creation parameters
    ICCNLine line = null;

    // results
    ICCNLineInfo lineInfo;

    public CTILineGetInfoOperation(ICCNLine line) {
	this.line = line;
    }

    public void execute()
    throws OperationFailedException
    {
	try {
	    lineInfo = line.getInfo();
	} catch (CCNException ce) {
	    MAServiceImpl.trace.errorTrace(" CTILineGetInfoOperation failed - caught CCNException - " + ce +
			     " for line - " + line.getName());
	    throw new OperationFailedException("CTILineGetInfoOperation failed - caught CCNException - " + ce);
	}
	return; 
    }

    /**
     * Reads the name straight from the line, so it works before execute runs.
     */
    public String getLineName() {
	return line.getName();
    }

    public ICCNLineInfo getLineInfo() {
	return lineInfo;
    }
}
