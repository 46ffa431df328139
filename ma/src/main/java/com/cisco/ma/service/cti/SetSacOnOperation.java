/*
 * Wraps a call to Manager.setSacOn in a queueable operation. The constructor captures the manager
 * and the flag, and execute applies the flag. An MADataException is traced with the manager and
 * rethrown as OperationFailedException. toString renders both captured values, for example
 * SetSacOnOperation(<manager>,false).
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.MADataException;
import com.cisco.ma.service.MAServiceImpl;
import com.cisco.ma.service.Manager;

public class SetSacOnOperation
implements QueuableOperation {

    Manager mgr;
    boolean sacOn;

    public SetSacOnOperation(Manager mgr, boolean sacOn) {
	this.mgr = mgr;
	this.sacOn = sacOn;
    }

    public String toString() {
	return "SetSacOnOperation(" + mgr + "," + sacOn + ")";
    }

    public void execute() throws OperationFailedException {
	try {
	    mgr.setSacOn(sacOn);
	} catch (MADataException dbe) {
	    MAServiceImpl.trace.errorTrace(" SetSacOnOperation failed - caught MADataException - " +
			     dbe + " for manager - " +
			     mgr);
	    throw new OperationFailedException("SetSacOnOperation failed - caught MADataException - " + dbe);
	}
	return;
    }
}
