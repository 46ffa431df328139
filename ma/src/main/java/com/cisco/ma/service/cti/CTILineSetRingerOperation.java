/*
 * Sets a CTI line's ringer status as a queueable operation. The constructor records the line and
 * the status, and execute passes the status to SetRingerStatus. A CCNException is traced with the
 * line name and rethrown as OperationFailedException, and nothing is returned on success.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.service.MAServiceImpl;

public class CTILineSetRingerOperation
    implements QueuableOperation
{

    // creation parameters
    ICCNLine line = null;
    /**
     * Passed through unchanged, with no range check made here.
     */
    int ringerStatus;

    public CTILineSetRingerOperation(ICCNLine line, int ringerStatus) {
	this.line = line;
	this.ringerStatus = ringerStatus;
    }

    public void execute()
	throws OperationFailedException {
	try {
	    line.SetRingerStatus(ringerStatus);
	} catch (CCNException ce) {
	    MAServiceImpl.trace.errorTrace(" CTILineSetRingerOperation failed - caught CCNException - " + ce +
		" for call - " + line.getName());
	    throw new OperationFailedException(
		    "CTILineSetRingerOperation failed - caught CCNException - " +
		    ce);
	}
	return;
    }

}
