/*
 * Direct-transfers between two existing CTI calls when execute runs, with both calls stored up
 * front so the work can be queued. The transfer is invoked on the original call. A CTI error is
 * logged with the original call's ID and thrown again as OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallDirectTransferOperation  implements QueuableOperation
{
    ICCNCall originalCall;
    ICCNCall otherCall;

    public CTICallDirectTransferOperation( ICCNCall originalCallArg, ICCNCall otherCallArg )
    {
        originalCall = originalCallArg;
        otherCall = otherCallArg;
    }

    public void execute() throws OperationFailedException
    {
        try {
            // The other call is the argument, so swapping the constructor parameters would reverse
            // the roles of the two calls.
            originalCall.DirectTransfer( otherCall );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallDirectTransferOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + originalCall.getCallID() );

            // The exception type changes here, and only the message text of the CCNException is
            // kept.
            throw new OperationFailedException( "CTICallDirectTransferOperation failed - caught CCNException - " + ce );
        }

    }

}
