/*
 * Starts a consultation conference from a CTI call when execute runs, using a stored global call
 * identifier, a calling address and a destination, so the operation can be queued. A CTI failure
 * is logged with the call ID. One CTI result code is mapped to an OperationFailedException tagged
 * CONFERENCE_FULL, so callers can distinguish that case from other failures, which produce an
 * untagged exception.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.OperationFailureCode;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallSetupConferenceOperation  implements QueuableOperation
{
    ICCNCall call;
    CCNGlobalCallID globalCallID;
    String callingAddress;
    String destAddress;

    public CTICallSetupConferenceOperation( ICCNCall callArg,
                                            CCNGlobalCallID globalCallIDArg,
                                            String callingAddressArg,
                                            String destAddressArg
                                          )
    {
        call = callArg;
        globalCallID = globalCallIDArg;
        callingAddress = callingAddressArg;
        // The constructor only stores its four arguments, and none of them are checked until
        // SetupConference runs.
        destAddress = destAddressArg;
    }

    public void execute() throws OperationFailedException
    {

        try {
            // Every argument after the destination is a fixed literal.
            call.SetupConference( globalCallID,callingAddress,destAddress,null,false,null,0 );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallSetupConferenceOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Only an exact match on this HResult value gives the CONFERENCE_FULL code, and any
            // other value produces the untagged exception below.
            if ( ce.getHResult() == -1932787642 ) {
               throw new OperationFailedException( "CTICallRetrieveOperation failed - caught CCNException - " + ce,OperationFailureCode.CONFERENCE_FULL );
            }  else {
               throw new OperationFailedException( "CTICallSetupConferenceOperation failed - caught CCNException - " + ce );
            }

        }

    }

}
