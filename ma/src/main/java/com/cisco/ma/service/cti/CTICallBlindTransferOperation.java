/*
 * Holds everything needed to blind-transfer a CTI call, which is the call itself, a global call
 * identifier, a calling address and a destination, and performs the transfer only when execute
 * runs. The constructor just stores the four values. A CTI error is logged with the call ID and
 * converted to OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallBlindTransferOperation  implements QueuableOperation
{
    ICCNCall call;
    /**
     * Passed through unchanged to BlindTransfer together with the two addresses.
     */
    CCNGlobalCallID globalCallID;
    String callingAddress;
    String destAddress;

    public CTICallBlindTransferOperation( ICCNCall callArg,
                                          CCNGlobalCallID globalCallIDArg,
                                          String callingAddressArg,
                                          String destAddressArg
                                        )
    {
        call = callArg;
        globalCallID = globalCallIDArg;
        callingAddress = callingAddressArg;
        destAddress = destAddressArg;
    }


    public void execute() throws OperationFailedException
    {

        try {
            // The fourth argument is always null, so callers cannot supply it through this class.
            call.BlindTransfer( globalCallID,callingAddress,destAddress,null );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallBlindTransferOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // The message includes the CCNException's text, but the CCNException itself is not
            // attached as a cause.
            throw new OperationFailedException( "CTICallBlindTransferOperation failed - caught CCNException - " + ce );
        }

    }

}
