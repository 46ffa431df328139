/*
 * Places a CTI call on hold when execute runs, letting the request sit in a queue until then. A
 * CTI error is logged together with the call ID and surfaced to the caller as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallHoldOperation  implements QueuableOperation
{
    ICCNCall call;

    public CTICallHoldOperation( ICCNCall callArg )
    {
        call = callArg;
    }
    
    public void execute() throws OperationFailedException
    {

        try {
            // Nothing besides the stored call affects this request.
            call.Hold();
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallHoldOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Callers cannot reach the CCNException itself, because only its text is included in
            // the message.
            throw new OperationFailedException( "CTICallHoldOperation failed - caught CCNException - " + ce );
        }

    }
}
