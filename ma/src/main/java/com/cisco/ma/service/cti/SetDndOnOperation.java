/*
 * Wraps a call to Manager.setDndOn in a queueable operation. The constructor captures the manager
 * and the flag, and execute applies the flag. An MADataException is traced with the manager and
 * rethrown as OperationFailedException. toString renders both captured values, for example
 * SetDndOnOperation(<manager>,true).
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.MADataException;
import com.cisco.ma.service.MAServiceImpl;
import com.cisco.ma.service.Manager;

public class SetDndOnOperation
implements QueuableOperation {

    Manager mgr;
    boolean dndOn;

    public SetDndOnOperation(Manager mgr, boolean dndOn) {
	this.mgr = mgr;
	this.dndOn = dndOn;
    }

    public String toString() {
	return "SetDndOnOperation(" + mgr + "," + dndOn + ")";
    }

    public void execute() throws OperationFailedException {
	try {
	    mgr.setDndOn(dndOn);
	} catch (MADataException dbe) {
	    MAServiceImpl.trace.errorTrace(" SetDndOnOperation failed - caught MADataException - " +
			     dbe + " for manager - " +
			     mgr);
	    throw new OperationFailedException("SetDndOnOperation failed - caught MADataException - " + dbe);
	}
	return;
    }
}
