/*
 * Wraps disconnecting one CTI call so the hang-up happens only when execute is called, which
 * allows it to be queued. A CTI failure is logged with the call's ID and then rethrown as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallDisconnectOperation implements QueuableOperation
{
    ICCNCall call;

    public CTICallDisconnectOperation( ICCNCall callArg )
    {
        call = callArg;
    }

    public void execute() throws OperationFailedException
    {

        try {
            // Takes no arguments, so the only thing this class can configure is which call is
            // disconnected.
            call.Disconnect();
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallDisconnectOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // The CCNException is reduced to text inside the message of the new exception.
            throw new OperationFailedException( "CTICallDisconnectOperation failed - caught CCNException - " + ce );
        }

    }

}
