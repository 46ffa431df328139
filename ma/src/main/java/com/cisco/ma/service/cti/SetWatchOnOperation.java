/*
 * Wraps a call to Manager.setWatchOn in a queueable operation. The constructor captures the
 * manager and the flag, and execute applies the flag. An MADataException is traced with the
 * manager and rethrown as OperationFailedException. toString renders both captured values, for
 * example SetWatchOnOperation(<manager>,true).
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.MADataException;
import com.cisco.ma.service.MAServiceImpl;
import com.cisco.ma.service.Manager;

public class SetWatchOnOperation
implements QueuableOperation {

    Manager mgr;
    boolean watchOn;

    public SetWatchOnOperation(Manager mgr, boolean watchOn) {
	this.mgr = mgr;
	this.watchOn = watchOn;
    }

    public String toString() {
	return "SetWatchOnOperation(" + mgr + "," + watchOn + ")";
    }

    public void execute() throws OperationFailedException {
	try {
	    mgr.setWatchOn(watchOn);
	} catch (MADataException dbe) {
	    MAServiceImpl.trace.errorTrace(" SetWatchOnOperation failed - caught MADataException - " +
			     dbe + " for manager - " +
			     mgr);
	    throw new OperationFailedException("SetWatchOnOperation failed - caught MADataException - " + dbe);
	}
	return;
    }
}
