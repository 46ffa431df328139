/*
 * Takes a held CTI call off hold when execute runs, so the retrieve can be queued. A CTI failure
 * is logged with the call ID. One specific CTI result code is turned into an
 * OperationFailedException tagged ACTIVE_CALL_ALREADY_EXISTS, and every other code produces an
 * untagged OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.OperationFailureCode;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallRetrieveOperation implements QueuableOperation
{
    ICCNCall call;


    public CTICallRetrieveOperation( ICCNCall callArg )
    {
        call = callArg;
    }

    public void execute() throws OperationFailedException
    {

        try {
            // Fixed literals fill every argument.
            call.Retrieve( false, null,0 );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallRetrieveOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Only an exact match on this HResult value gives the failure code that callers can
            // test for. Any other value falls through to the plain exception.
            if ( ce.getHResult() == -1932787705 ) {
               throw new OperationFailedException( "CTICallRetrieveOperation failed - caught CCNException - " + ce,OperationFailureCode.ACTIVE_CALL_ALREADY_EXISTS );
            }  else {
               throw new OperationFailedException( "CTICallRetrieveOperation failed - caught CCNException - " + ce );
            }
        }

    }
}
