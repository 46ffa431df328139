/*
 * Redirects a CTI call to a new destination when execute runs, holding every Redirect argument in
 * fields so the operation can be queued. The constructor sets the call, the destination, the mode,
 * the calling search space, the called-address option, the redirect reason and the preferred
 * original called party. The four remaining fields keep their initial values because no
 * constructor assigns them. A CTI error is logged with the call ID and rethrown as
 * OperationFailedException.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.MAServiceImpl;

public class CTICallRedirectOperation  implements QueuableOperation
{
    ICCNCall call;
    String destinationAddress;
    boolean mode;
    int callingSearchSpace;
    int calledAddressOption;
    int redirectReason;
    String preferredOriginalCalledParty;
    /**
     * Nothing in this class changes this field or the three after it, so each Redirect receives an
     * empty string or 0 for these arguments.
     */
    String modifiedCallingParty="";
    int modifiedCallingPartyOption=0;
    String facCode="";
    String cmcCode="";


    public CTICallRedirectOperation( ICCNCall callArg,
                                     String destinationAddressArg,
                                     boolean modeArg,
                                     int callingSearchSpaceArg,
                                     int calledAddressOptionArg,
                                     int redirectReasonArg,
                                     String preferredOriginalCalledPartyArg )
    {
        call = callArg;
        destinationAddress = destinationAddressArg;
        mode = modeArg;
        callingSearchSpace = callingSearchSpaceArg;
        calledAddressOption = calledAddressOptionArg;
        redirectReason = redirectReasonArg;
        preferredOriginalCalledParty = preferredOriginalCalledPartyArg;
    }
    
    public void execute() throws OperationFailedException
    {

        try {

            // The fields are passed in declaration order, with the seven constructor values first
            // and the four defaulted fields last.
            call.Redirect( destinationAddress,
                           mode,
                           callingSearchSpace,
                           calledAddressOption,
                           redirectReason,
                           preferredOriginalCalledParty,
                           modifiedCallingParty,
                           modifiedCallingPartyOption,
                           facCode,
                           cmcCode
                         );
        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTICallRedirectOperation failed - caught CCNException - "
                                          + ce
                                          + " for call - "
                                          + call.getCallID() );

            // Only the message text of the CCNException reaches the caller.
            throw new OperationFailedException( "CTICallRedirectOperation failed - caught CCNException - " + ce );
        }

    }
    
}
