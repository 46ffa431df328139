/*
 * Joins a set of other CTI calls into an original call when execute runs, with the set captured at
 * construction so the operation can be queued. A CTI failure is logged with the original call's ID
 * and rethrown as OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallJoinOperation  implements QueuableOperation
{
    ICCNCall originalCall;
    ICCNCall [] otherCalls;

    public CTICallJoinOperation( ICCNCall originalCallArg, ICCNCall [] otherCallsArg )
    {
        originalCall = originalCallArg;
        // Copying into a new array means later changes to the caller's array cannot alter what is
        // joined. The copy is shallow, so the same call objects are shared, and a null array fails
        // here on its length.
        otherCalls = new ICCNCall[ otherCallsArg.length ];
        for ( int i = 0; i < otherCallsArg.length; i++ )  {
            otherCalls[ i ] = otherCallsArg[ i ];
        }

    }

    public void execute() throws OperationFailedException
    {
        try {
            // The entire copied array is passed at once, including an empty one when no other
            // calls were given.
            originalCall.Join( otherCalls );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallJoinOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + originalCall.getCallID() );

            // Only the text of the CCNException is carried into the new exception.
            throw new OperationFailedException( "CTICallJoinOperation failed - caught CCNException - " + ce );
        }

    }

}
