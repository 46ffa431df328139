package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CCNParticipantInfo;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.ma.service.client.protocol.CallConnectedEvent;
import com.cisco.ma.service.client.protocol.CallDroppedEvent;
import com.cisco.ma.service.client.protocol.CallFailureEvent;
import com.cisco.ma.service.client.protocol.CallHeldEvent;
import com.cisco.ma.service.client.protocol.CallPartyInfoChangedEvent;
import com.cisco.ma.service.client.protocol.CallProceedingEvent;
import com.cisco.ma.service.client.protocol.CallProgressingEvent;
import com.cisco.ma.service.client.protocol.CallRemoteInUseEvent;
import com.cisco.ma.service.client.protocol.CallRingbackEvent;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.cti.CTICallDisconnectOperation;

/**
 * Relays CTI call events for this user's lines to the attached client connection as protocol
 * events, keeps callMap in step with live calls, and forwards events on assistant lines to the
 * manager side. Subclasses supply the notifyManager* handlers and the phone display update.
 */
abstract public class Assistant extends User
{
    /**
     * Keyed by the client call ID from getClientCallID. Every handler dereferences it without a
     * check, so it must be assigned before the first CTI event arrives.
     */
    protected CallMap callMap = null;

    /**
     * May be null when no client is attached. Every send is guarded, so events are then dropped
     * for the client, but callMap updates and manager notification still run.
     */
    private Connection connection = null;
    protected AssistantLines assistantLines;
	/**
	 * Receives disconnect requests as EventQueueObject entries. put may block and can throw
	 * InterruptedException, which the handlers catch.
	 */
	private BlockingQueue ctiOperationQueue;
    /**
     * Set from NewCall and CallStateChanged only; ExistingCall leaves it unchanged.
     */
    private int currentCallState = 1;

    /**
     * Event that signals a new call.
     * @param call ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo call information associated with this call
     * @param callState Integer state of the call
     * @param userData byte[] user data
     * @param auxiliaryData Integer auxiliary data
     * @param farEndpointCallManagerID Integer farEndpointCallManagerID
     * @param farEndpointType Integer type of the far endpoint
     */
    public void NewCall(ICCNCall call, ICCNCallInfo callInfo, int callState, byte[] userData, int auxiliaryData,
                        int farEndpointCallManagerID, int farEndpointType, String mediaDeviceName, int mediaRGID) {
        // The call is added to callMap after the client message is sent and before the manager is
        // notified. Any manager-side lookup by callID therefore already sees the entry.
        String ls = call.getLineName();
        String callID = getClientCallID(call);

        currentCallState = callState;

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall()="+ls+" callID="+callID+"CallState="+callState);
        }

        // origin 7: consult call
        if (callInfo.getOrigin() == 7) {
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
				MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - consult call on line="+ls+" callID="+callID+"CallState="+callState);
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - consult call on line="+ls+" callID="+callID);
            }
            if (connection != null) {
                // The fourth argument is the global call ID's callID as a decimal string, so the
                // client gets both the client call ID and the global one.
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        true, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        } // check against conference call
        else if (callInfo.getOrigin() == 6) {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - conference call on line="+ls+" callID="+callID);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, true, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+" NewCall() - call on line="+ls+" callID="+callID);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }

        // add this call to the map we maintain
        callMap.addCall(callID, call);

        // notify the manager if the call is on an assistant line
        if (assistantLines.isAsstLine(ls)) {
            notifyManagerNewCall(call, callInfo);
        }
        // Update PhoneDisplay
        if (!(callState == 5 ||  callState == 4 ||  callState == 9 || callState == 17)) {
            updatePhoneDisplay();
        }
    }

    /**
     * Event that signals a change in call state.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param state Integer that indicates the new state of the call
     * @param cause Integer that indicates cause
     * @param fwdDestinationAddress String containing the forward destination address (optional).
     */
    public void CallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int state, int cause, String fwdDestinationAddress, String mediaDeviceName, int mediaRGID) {
        // Manager notification goes to assistant lines only, and it runs after the switch for
        // every state, including states the switch ignores.
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        // The switch goes by call.getState(), not by the state argument passed with the event.
        int callState = call.getState();
        String orignalCalledParty = callInfo.getOriginalParty();

        currentCallState = callState;

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+" CallStateChanged() - line="+ls+" callID=" + callID + " callState="+ callState +" callState="+callState+" orignalCalled Party="+orignalCalledParty);
        }

        switch(callState)
        {
            case 10:
                // The held type sent to the client follows the reason. Reason 2 gives 1, which the
                // trace calls TransferPending. Reason 9 gives 2 (ConferencePending). Any other
                // reason gives 0.
                if(callInfo.getReason() == 2) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(this + "Sending Call Held Event for call -- " + callID + " Mark the call as TransferPending");
                    }

                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 1, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
                else if(callInfo.getReason() == 9) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(this + "Sending Call Held Event for call -- " + callID + " Mark the call as ConferencePending");
                    }
                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 2, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
                else {
                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 0, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
            break;
            case 9:
                if (connection != null) {
                    connection.sendMessage(new CallProceedingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            case 8:
                if (connection != null) {
                    connection.sendMessage(new CallConnectedEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                  callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                  callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                  callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            case 6:
                if (connection != null) {
                    connection.sendMessage(new CallRingbackEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
               break;
            // Order matters here. The client is told the call dropped, a disconnect operation is
            // queued, and only then is the entry removed from callMap and the display refreshed.
            case 1:
               if (connection != null) {
                   connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
               }
                // Generate CallDisconnectOperation
                if(call != null)
                {
                    // An interrupt while queueing is logged and not rethrown, so the map removal
                    // and display update below still run.
                    try
                    {
                        CTICallDisconnectOperation ctiDisconnectOperation = new CTICallDisconnectOperation(call);
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiDisconnectOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch(InterruptedException ie)
                    {
                        MAServiceImpl.trace.errorTrace(this+" handleCallDropRequest() - Exception while putting Call Disconnect request in the CTI Queue "+ie.getMessage());
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                        {
                            MAServiceImpl.trace.serviceDebugTrace(ie);
                        }
                    }
                }
                callMap.removeCall(callID);
                updatePhoneDisplay();
                break;
            case 16:
                if (connection != null) {
                  connection.sendMessage(new CallRemoteInUseEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            case 14:
                // Only cause 1 produces a client message in this state; other causes send nothing
                // to the client here.
                if(cause == 1)
                {
                    if (connection != null) {
                        connection.sendMessage(new CallFailureEvent(call.getDeviceName(), call.getLineName(), callID, 1));
                    }
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("Call Placed to Invalid Destination -- "+this+" sending CTICallDisconnectOperation - callID="+callID);
                    }
                }
                break;
            case 17:
                if (connection != null) {
                    connection.sendMessage(new CallProgressingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                    callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                    callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                    callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            default:
                break;
        }
        if (assistantLines.isAsstLine(ls)) {
            notifyManagerCallStateChanged(call, callInfo, callState);
        }
  }

    /**
     * Event that signals a change in call party info.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param callingPartyChanged boolean whether the calling party changed
     * @param calledPartyChanged boolean whether the called party changed
     * @param farEndPointType Integer type of the far endpoint
     */
    public void CallPartyInfoChanged(ICCNCall call, ICCNCallInfo callInfo, boolean callingPartyChanged,
                                     boolean calledPartyChanged, int farEndPointType) {
       // The party fields are sent straight from callInfo. Unlike NewCallEvent,
       // CallPartyInfoChangedEvent takes the calling party before the called party, so argument
       // order must not be copied between the two.
       String ls = call.getLineName();
       String callID = getClientCallID(call);
       String originalParty = callInfo.getCalledParty();
       String originalPartyName = callInfo.getCalledPartyName();
       int callState = call.getState();


       originalParty = callInfo.getOriginalParty();
       originalPartyName = callInfo.getOriginalPartyName();

       if(MAServiceImpl.trace.serviceDebugTraceEnabled())
       {
         MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+ " CallPartyInfoChanged() - assistant line="+ls+" callID="+callID);
       }
       if (connection != null) {
           connection.sendMessage(new CallPartyInfoChangedEvent(call.getDeviceName(), call.getLineName(), callID,
                                                            callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                            callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                            callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                            callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                            callInfo.getOriginalParty(), callInfo.getOriginalPartyName(), call.isRemoteInUse(), call.isPrivacyOn()));
       }
       if (assistantLines.isAsstLine(ls)) {
            notifyManagerCallPartyInfoChanged(call, callInfo, callState);
       }
    }

    /**
     * Event that signals a change in call identifier.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param oldCallID CCNGlobalCallID old global call-id
     * @param newCallID CCNGlobalCallID new global call-id
     */
    public void GlobalCallIDChanged(ICCNCall call, ICCNCallInfo callInfo, CCNGlobalCallID oldCallID, CCNGlobalCallID newCallID) {
        // Re-registers the call under the client call ID derived now. Nothing is removed from
        // callMap here, and the client and display are not informed.
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " GlobalCallIDChanged() - assistant line="+ls+" callID="+callID);
        }
        callMap.addCall(callID, call);
    }

    /**
     * Event that signals existing calls during CTIManager initialization.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param state Integer that indicates the state of the call
     * @param userData byte[] of user data
     * @param auxiliaryData Integer auxiliary data
     * @param farEndpointCallManagerID Integer that indicates the farEndpointCallManagerID
     * @param farEndpointType Integer type of the far endpoint
     * @param cause Integer that indicates the cause
     * @param conferenceParties CCNParticipantInfo[] array of conference party info
     */
    public void ExistingCall(ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                        int farEndpointCallManagerID, int farEndpointType, int cause, CCNParticipantInfo[] conferenceParties,
                        String mediaDeviceName, int mediaRGID, boolean bTransmitting, boolean bReceiving, boolean bHolReversionDelivered) {
        // Replays a call that already exists when CTI starts up. The client first gets a
        // NewCallEvent in the same three consult, conference and plain forms as NewCall. A second
        // event then reflects the call's current state.
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        // The state shown in the trace and used by the switch comes from call.getState(), not from
        // the state argument.
        int callState = call.getState();

        // Check to see if it is a consult or conference call
        if (callInfo.getOrigin() == 7) {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - consult call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        true, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        } // check against conference call
        else if (callInfo.getOrigin() == 6) {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - conference call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, true, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }

        // add this call to the map we maintain
        callMap.addCall(callID, call);

        // This switch mirrors CallStateChanged with some differences. No display update is made.
        // State 1 removes the call without queueing a disconnect. State 14 always sends
        // CallDroppedEvent and removes the call, whatever the cause.
        switch(callState)
        {
            case 10:
              // Same reason-to-held-type mapping as in CallStateChanged: reason 2 gives 1, reason
              // 9 gives 2, anything else gives 0.
              if(callInfo.getReason() == 2) {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 1, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
              else if(callInfo.getReason() == 9) {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 2, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
              else {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 0, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
            break;
            case 9:
                if (connection != null) {
                    connection.sendMessage(new CallProceedingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            case 8:
                if (connection != null) {
                    connection.sendMessage(new CallConnectedEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                  callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                  callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                  callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            case 6:
                if (connection != null) {
                    connection.sendMessage(new CallRingbackEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            case 1:
                if (connection != null) {
                    connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                callMap.removeCall(callID);
            break;
            case 14:
                if (connection != null) {
                    // In state 14 the client is told the call dropped for every cause. For cause 1
                    // it also gets CallFailureEvent with code 1, so it receives two events in that
                    // order.
                    connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                if(cause == 1)
                {
                    if (connection != null) {
                        connection.sendMessage(new CallFailureEvent(call.getDeviceName(), call.getLineName(), callID, 1));
                    }
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("Call Placed to Invalid Destination -- "+this+" sending CTICallDisconnectOperation - callID="+callID);
                    }
                    // Generate CallDisconnectOperation
                    if(call != null)
                    {
                        // As in CallStateChanged, an interrupt is logged and swallowed, and the
                        // call is still removed from callMap afterwards.
                        try
                        {
                            CTICallDisconnectOperation ctiDisconnectOperation = new CTICallDisconnectOperation(call);
                            EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiDisconnectOperation);
                            ctiOperationQueue.put(ctiQueueObject);
                        }
                        catch(InterruptedException ie)
                        {
                            MAServiceImpl.trace.errorTrace(this+" handleCallDropRequest() - Exception while putting Call Disconnect request in the CTI Queue "+ie.getMessage());
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                            {
                                MAServiceImpl.trace.serviceDebugTrace(ie);
                            }
                        }
                    }
                }
                callMap.removeCall(callID);
            break;
            case 17:
                if (connection != null) {
                    connection.sendMessage(new CallProgressingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                    callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                    callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                    callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            default:
            break;
        }

        // Notify the manager if the call is on an assistant line
        if (assistantLines.isAsstLine(ls)) {
            notifyManagerExistingCall(call, callInfo);
        }
    }
}
