/*
 * Wraps accepting a single CTI call as a queueable unit of work, so the accept runs only when
 * something invokes execute. A CTI failure is logged with the call's ID and then surfaced as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallAcceptOperation  implements QueuableOperation
{
    ICCNCall call;

    public CTICallAcceptOperation( ICCNCall callArg )
    {
        call = callArg;
    }

    public void execute() throws OperationFailedException
    {

        try {
            // The arguments are passed as fixed literals, so every accept issued through this
            // class is identical apart from the call it targets.
            call.Accept( "",0 );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallAcceptOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Callers see only OperationFailedException; the CCNException survives only as text
            // inside the message.
            throw new OperationFailedException( "CTICallAcceptOperation failed - caught CCNException - " + ce );
        }


    }
}
