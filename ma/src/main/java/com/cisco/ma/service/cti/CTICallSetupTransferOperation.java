/*
 * Begins a consult transfer from a CTI call when execute runs, using a global call identifier, a
 * calling address and a destination stored by the constructor. This lets the setup be queued ahead
 * of a later complete-transfer step. A CTI error is logged with the call ID and converted to
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallSetupTransferOperation  implements QueuableOperation
{
    ICCNCall call;
    CCNGlobalCallID globalCallID;
    String callingAddress;
    String destAddress;

    public CTICallSetupTransferOperation( ICCNCall callArg,
                                          CCNGlobalCallID globalCallIDArg,
                                          String callingAddressArg,
                                          String destAddressArg
                                        )
    {
        call = callArg;
        globalCallID = globalCallIDArg;
        callingAddress = callingAddressArg;
        // These stored values are not checked before SetupTransfer receives them.
        destAddress = destAddressArg;
    }
    
    public void execute() throws OperationFailedException {
        try {
            // Every argument after the destination is a fixed literal.
            call.SetupTransfer( globalCallID,callingAddress,destAddress,null,false,false,null,0 );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallSetupTransferOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Callers receive only the CCNException's message text.
            throw new OperationFailedException( "CTICallSetupTransferOperation failed - caught CCNException - " + ce );
        }
    }
}
