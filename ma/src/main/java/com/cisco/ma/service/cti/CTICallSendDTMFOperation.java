/*
 * Plays a string of DTMF digits on a CTI call when execute runs, which lets the tones be queued
 * with other call operations. A CTI error is logged with the call ID and rethrown as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallSendDTMFOperation  implements QueuableOperation
{
    ICCNCall call;
    String dtmfDigits;

    public CTICallSendDTMFOperation( ICCNCall callArg, String dtmfDigitsArg )
    {
        call = callArg;
        // Stored exactly as given and handed unchanged to PlayDTMF.
        dtmfDigits = dtmfDigitsArg;
    }

    public void execute() throws OperationFailedException
    {
        try {
            // The two numeric arguments are fixed literals, so callers control only the digits.
            call.PlayDTMF( dtmfDigits,2,0 );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallSendDTMFOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // The CCNException's text is kept in the message, but the exception itself is not
            // attached.
            throw new OperationFailedException( "CTICallSendDTMFOperation failed - caught CCNException - " + ce );
        }


    }

}
