/*
 * Merges a consultation call into the original call's conference when execute runs, with both
 * calls captured at construction so the operation can be queued. The conference is completed on
 * the original call. A CTI error is logged with the original call's ID and rethrown as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallCompleteConferenceOperation  implements QueuableOperation
{
    ICCNCall originalCall;
    ICCNCall consultConfCall;

    public CTICallCompleteConferenceOperation( ICCNCall originalCallArg, ICCNCall consultConfCallArg )
    {
        originalCall = originalCallArg;
        consultConfCall = consultConfCallArg;
    }
    public void execute() throws OperationFailedException
    {

        try {
            // The consult call is the argument, so the two constructor parameters must not be
            // swapped.
            originalCall.CompleteConference( consultConfCall );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallCompleteConferenceOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + originalCall.getCallID() );

            throw new OperationFailedException( "CTICallCompleteConferenceOperation failed - caught CCNException - " + ce );
        }

    }

}
