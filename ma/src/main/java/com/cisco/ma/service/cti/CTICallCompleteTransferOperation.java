/*
 * Completes a consult transfer by joining an original call to its consult call when execute runs,
 * which lets the step be queued. Both calls are stored by the constructor. A CTI failure is logged
 * with the original call's ID and surfaced as OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallCompleteTransferOperation  implements QueuableOperation
{
    ICCNCall originalCall;
    ICCNCall consultCall;

    public CTICallCompleteTransferOperation( ICCNCall originalCallArg, ICCNCall consultCallArg )
    {
        originalCall = originalCallArg;
        consultCall = consultCallArg;
    }

    public void execute() throws OperationFailedException
    {

        try {
            // The transfer is invoked on the original call with the consult call as its argument,
            // so the order of the constructor arguments matters.
            originalCall.CompleteTransfer( consultCall );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallCompleteTransferOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + originalCall.getCallID() );

            throw new OperationFailedException( "CTICallCompleteTransferOperation failed - caught CCNException - " + ce );
        }

    }

}
