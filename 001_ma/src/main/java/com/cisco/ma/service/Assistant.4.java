package com.cisco.ma.service;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.service.client.protocol.CallConnectedEvent;
import com.cisco.ma.service.client.protocol.CallDroppedEvent;
import com.cisco.ma.service.client.protocol.CallHeldEvent;
import com.cisco.ma.service.client.protocol.CallPartyInfoChangedEvent;
import com.cisco.ma.service.client.protocol.CallPrivacyChangedEvent;
import com.cisco.ma.service.client.protocol.CallProceedingEvent;
import com.cisco.ma.service.client.protocol.CallProgressingEvent;
import com.cisco.ma.service.client.protocol.CallRemoteInUseEvent;
import com.cisco.ma.service.client.protocol.CallRingbackEvent;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.MakeCallRequest;
import com.cisco.ma.service.client.protocol.MakeCallResponse;
import com.cisco.ma.service.client.protocol.MakeIntercomCallRequest;
import com.cisco.ma.service.client.protocol.MakeIntercomCallResponse;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.client.protocol.Request;

import java.util.Enumeration;

/**
 * Relays events from manager lines to this assistant's client connection and serves the
 * assistant's call requests. Every send is skipped while connection is null, so events and
 * responses arising then are dropped, not queued.
 */
public abstract class Assistant extends User {
	protected CallMap callMap = null;

	protected AssistantLines assistantLines;
	
	private Connection connection = null;

	/**
	 * Reports a new call on a manager line. Both the client call ID and the global call ID, as a
	 * decimal string, go to the client.
	 */
	public void handleNewCallManager(ICCNCall call,
									 ICCNCallInfo callInfo) {
		String callID = getClientCallID(call);
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleNewCallManager() - callID=" + callID + " line=" + call.getLineName());
		}
		// send notification event to client
		if (connection != null) {
			connection.sendMessage(new NewCallEvent(call.getDeviceName(),
								   call.getLineName(),
								   callID,
								   String.valueOf(call.getGlobalCallID().callID),
								   callInfo.getCalledParty(),
								   callInfo.getCalledPartyName(),
								   callInfo.getCallingParty(),
								   callInfo.getCallingPartyName(),
								   callInfo.getCallingPartyPi(),
								   callInfo.getCallingPartyNamePi(),
								   callInfo.getCalledPartyPi(),
								   callInfo.getCalledPartyNamePi(),
								   callInfo.getOriginalParty(),
								   callInfo.getOriginalPartyName(),
								   false,
								   false,
								   call.isRemoteInUse(),
								   call.isPrivacyOn()));
		}
	}

	/**
	 * Replays a call that already exists: first a new-call event, then one event for the call's
	 * present state.
	 */
	public void handleExistingCallManager(ICCNCall call,
					      ICCNCallInfo callInfo) {
		String callID = getClientCallID(call);
		int callState = call.getState();
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleExistingCallManager() - line=" + call.getLineName() + " callID=" + callID + " callState=" + callState);
		}

		// send a new call indication to the client
		if (connection != null) {
			// The new-call event is sent before the state event below, so the client learns of the
			// call before its current state.
			connection.sendMessage(new NewCallEvent(call.getDeviceName(),
								   call.getLineName(),
								   callID,
								   String.valueOf(call.getGlobalCallID().callID),
								   callInfo.getCalledParty(),
								   callInfo.getCalledPartyName(),
								   callInfo.getCallingParty(),
								   callInfo.getCallingPartyName(),
								   callInfo.getCallingPartyPi(),
								   callInfo.getCallingPartyNamePi(),
								   callInfo.getCalledPartyPi(),
								   callInfo.getCalledPartyNamePi(),
								   callInfo.getOriginalParty(),
								   callInfo.getOriginalPartyName(),
								   false,
								   false,
								   call.isRemoteInUse(),
								   call.isPrivacyOn()));
		}

		// send an event reflecting the current state of this call
		switch (callState) {
		// States 1 and 14 both report a dropped call. Any state not listed here sends no state
		// event, leaving the client with only the new-call event.
		case 1:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
						call.getLineName(),
						callID,
						call.isRemoteInUse(),
						call.isPrivacyOn()));
			}
			break;
		case 6:
			if (connection != null) {
				connection.sendMessage(new CallRingbackEvent(call.getDeviceName(),
											 call.getLineName(),
											 callID,
											 callInfo.getCalledParty(),
											 callInfo.getCalledPartyName(),
											 callInfo.getCallingParty(),
											 callInfo.getCallingPartyName(),
											 callInfo.getCallingPartyPi(),
											 callInfo.getCallingPartyNamePi(),
											 callInfo.getCalledPartyPi(),
											 callInfo.getCalledPartyNamePi(),
											 call.isRemoteInUse(),
											 call.isPrivacyOn()));
			}
			break;
		case 9:
			if (connection != null) {
				connection.sendMessage(new CallProceedingEvent(call.getDeviceName(),
											   call.getLineName(),
											   callID,
											   callInfo.getCalledParty(),
											   callInfo.getCalledPartyName(),
											   callInfo.getCallingParty(),
											   callInfo.getCallingPartyName(),
											   callInfo.getCallingPartyPi(),
											   callInfo.getCallingPartyNamePi(),
											   callInfo.getCalledPartyPi(),
											   callInfo.getCalledPartyNamePi(),
											   call.isRemoteInUse(),
											   call.isPrivacyOn()));
			}
			break;
		case 8:
			if (connection != null) {
				connection.sendMessage(new CallConnectedEvent(call.getDeviceName(),
										  call.getLineName(),
										  callID,
										  callInfo.getCalledParty(),
										  callInfo.getCalledPartyName(),
										  callInfo.getCallingParty(),
										  callInfo.getCallingPartyName(),
										  callInfo.getCallingPartyPi(),
										  callInfo.getCallingPartyNamePi(),
										  callInfo.getCalledPartyPi(),
										  callInfo.getCalledPartyNamePi(),
										  call.isRemoteInUse(),
										  call.isPrivacyOn()));
			}
			break;
		case 14:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
						call.getLineName(),
						callID,
						call.isRemoteInUse(),
						call.isPrivacyOn()));
			}
			break;
		case 10:
			{
				// held, monitored or monitored with work, by the hold reason
				if (callInfo.getReason() == 2) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     1,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else if (callInfo.getReason() == 9) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     2,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     0,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				}
			}
			break;
		case 17:
			if (connection != null) {
				connection.sendMessage(new CallProgressingEvent(call.getDeviceName(),
						  call.getLineName(),
						  callID,
						  callInfo.getCalledParty(),
						  callInfo.getCalledPartyName(),
						  callInfo.getCallingParty(),
						  callInfo.getCallingPartyName(),
						  callInfo.getCallingPartyPi(),
						  callInfo.getCallingPartyNamePi(),
						  callInfo.getCalledPartyPi(),
						  callInfo.getCalledPartyNamePi(),
						  call.isRemoteInUse(),
						  call.isPrivacyOn()));
			}
			break;
		}
	}

	public void handleCallStateChangedManager(ICCNCall call,
						  ICCNCallInfo callInfo,
						  int state) {
		String callID = getClientCallID(call);
		int callState = call.getState();
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallStateChangedManager() - line=" + call.getLineName() + " callID=" + callID + " callState=" + callState);
		}

		switch (callState) {
		// Unlike the snapshot in handleExistingCallManager, this switch also reports state 16, as
		// remote in use. States 1 and 14 both report a dropped call.
		case 1:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
								    call.getLineName(),
								    callID,
								    call.isRemoteInUse(),
								    call.isPrivacyOn()));
			}
			break;
		case 6:
			if (connection != null) {
				connection.sendMessage(new CallRingbackEvent(call.getDeviceName(),
								 call.getLineName(),
								 callID,
								 callInfo.getCalledParty(),
								 callInfo.getCalledPartyName(),
								 callInfo.getCallingParty(),
								 callInfo.getCallingPartyName(),
								 callInfo.getCallingPartyPi(),
								 callInfo.getCallingPartyNamePi(),
								 callInfo.getCalledPartyPi(),
								 callInfo.getCalledPartyNamePi(),
								 call.isRemoteInUse(),
								 call.isPrivacyOn()));
			}
			break;
		case 9:
			if (connection != null) {
				connection.sendMessage(new CallProceedingEvent(call.getDeviceName(),
								       call.getLineName(),
								       callID,
								       callInfo.getCalledParty(),
								       callInfo.getCalledPartyName(),
								       callInfo.getCallingParty(),
								       callInfo.getCallingPartyName(),
								       callInfo.getCallingPartyPi(),
								       callInfo.getCallingPartyNamePi(),
								       callInfo.getCalledPartyPi(),
								       callInfo.getCalledPartyNamePi(),
								       call.isRemoteInUse(),
								       call.isPrivacyOn()));
			}
			break;
		case 8:
			if (connection != null) {
				connection.sendMessage(new CallConnectedEvent(call.getDeviceName(),
								      call.getLineName(),
								      callID,
								      callInfo.getCalledParty(),
								      callInfo.getCalledPartyName(),
								      callInfo.getCallingParty(),
								      callInfo.getCallingPartyName(),
								      callInfo.getCallingPartyPi(),
								      callInfo.getCallingPartyNamePi(),
								      callInfo.getCalledPartyPi(),
								      callInfo.getCalledPartyNamePi(),
								      call.isRemoteInUse(),
								      call.isPrivacyOn()));
			}
			break;
		case 14:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
								    call.getLineName(),
								    callID,
								    call.isRemoteInUse(),
								    call.isPrivacyOn()));
			}
			break;
		case 10:
			{
				// held, monitored or monitored with work, by the hold reason
				if (callInfo.getReason() == 2) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     1,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else if (callInfo.getReason() == 9) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     2,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     0,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				}
			}
			break;
		case 17:
			if (connection != null) {
				connection.sendMessage(new CallProgressingEvent(call.getDeviceName(),
						  call.getLineName(),
						  callID,
						  callInfo.getCalledParty(),
						  callInfo.getCalledPartyName(),
						  callInfo.getCallingParty(),
						  callInfo.getCallingPartyName(),
						  callInfo.getCallingPartyPi(),
						  callInfo.getCallingPartyNamePi(),
						  callInfo.getCalledPartyPi(),
						  callInfo.getCalledPartyNamePi(),
						  call.isRemoteInUse(),
						  call.isPrivacyOn()));
			}
			break;
		case 16:
			if (connection != null) {
				connection.sendMessage(new CallRemoteInUseEvent(call.getDeviceName(),
									    call.getLineName(),
									    callID,
									    call.isRemoteInUse(),
									    call.isPrivacyOn()));
			}
			break;
		}
		
		MAServiceImpl.trace.serviceDebugTrace("Calling Update Phone Display for handleCallStateChangedManager");
		// An empty call map always resets the phone display, whatever state was reported above.
		if (callMap.isEmpty()) {
			// no calls left, reset phone display
			updatePhoneDisplay();
		}
		else {
			// With calls still mapped, the display is refreshed only when this event is not a
			// transfer from this assistant and some mapped call's original party matches the
			// event's called or calling party.
			if (!isCallTransferedFromAssistant(callInfo)
					&& isActiveCallPresentForThisManager(callInfo)) {
				updatePhoneDisplay();
			}
		}
	}
	
	/**
	 * True only when the calling party is an assistant line, the called number maps to an
	 * assistant line, and that line's manager has this very assistant selected. A null callInfo
	 * gives false.
	 */
	protected boolean isCallTransferedFromAssistant(ICCNCallInfo callInfo) {
		if (callInfo != null) {
			MAServiceImpl.trace.serviceDebugTrace("Called Party: " + callInfo.getCalledParty());
			MAServiceImpl.trace.serviceDebugTrace("Calling Party: " + callInfo.getCallingParty());
			if (!assistantLines.isAsstLine(callInfo.getCallingParty())) {
				return false;
			}
			AsstLine asstLine = assistantLines.getAsstLineForMgrLineNumber(callInfo.getCalledParty());
			if (asstLine != null) {
				Manager mgr = asstLine.getManager();
				if (mgr != null) {
					Assistant temp = mgr.getSelectedAssistant();
					// This is an identity comparison, so an equal but distinct Assistant object
					// does not count.
					if (temp == this) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Looks for a mapped call whose original party equals the event's called or calling party.
	 * Entries with no call or no original party are skipped.
	 */
	protected boolean isActiveCallPresentForThisManager(ICCNCallInfo callInfo) {
		Enumeration e = callMap.callIDS();
		while (e.hasMoreElements()) {
			try {
				String callId = (String) e.nextElement();
				ICCNCall icall = callMap.getCall(callId);
				if (icall == null) {
					continue;
				}
				ICCNCallInfo icinfo = icall.getInfo();
				String asstProxyLineNumber = icinfo.getOriginalParty();
				MAServiceImpl.trace.serviceDebugTrace("asstProxyLineNumber: " + asstProxyLineNumber);
				MAServiceImpl.trace.serviceDebugTrace("Called Party: " + callInfo.getCalledParty());
				MAServiceImpl.trace.serviceDebugTrace("Calling Party: " + callInfo.getCallingParty());
				if (asstProxyLineNumber == null) {
					continue;
				}
				// The original party is compared to the called party first, then to the calling
				// party, ignoring case. A null party on the event never matches.
				if (callInfo.getCalledParty() != null && asstProxyLineNumber.equalsIgnoreCase(callInfo.getCalledParty())) {
					return true;
				}
				else if (callInfo.getCallingParty() != null && asstProxyLineNumber.equalsIgnoreCase(callInfo.getCallingParty())) {
					return true;
				}
			}
			catch (Exception ex) {
				// Any exception, even from a single entry, ends the scan and reports no active
				// call, so later entries are never checked.
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Party numbers and names come from the arguments. The original party and the presentation
	 * flags are read fresh from the call.
	 */
	public void handleCallPartyInfoChangedManager(ICCNCall call,
						      String callingParty,
						      String callingPartyName,
						      String calledParty,
						      String calledPartyName) {
		String callID = getClientCallID(call);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallPartyInfoChangedManager() - line=" + call.getLineName() + " callID=" + callID);
		}

		// send notification event to client
		String originalParty = calledParty;
		String originalPartyName = calledPartyName;
		boolean callingPartyPi = true;
		boolean callingPartyNamePi = true;
		boolean calledPartyPi = true;
		boolean calledPartyNamePi = true;
		// If getInfo fails, the original party falls back to the called party and name, and the
		// four presentation flags stay true. Fields read before the throw keep the values already
		// read.
		try {
			ICCNCallInfo callInfo = call.getInfo();
			originalParty = callInfo.getOriginalParty();
			originalPartyName = callInfo.getOriginalPartyName();
			callingPartyPi = callInfo.getCallingPartyPi();
			callingPartyNamePi = callInfo.getCallingPartyNamePi();
			calledPartyPi = callInfo.getCalledPartyPi();
			calledPartyNamePi = callInfo.getCalledPartyNamePi();
		} catch (CCNException cce) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Caught an exception while getting original party: " + cce);
			}
		}
		
		if (connection != null) {
			connection.sendMessage(new CallPartyInfoChangedEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     callingParty,
								     callingPartyName,
								     calledParty,
								     calledPartyName,
								     callingPartyPi,
								     callingPartyNamePi,
								     calledPartyPi,
								     calledPartyNamePi,
								     originalParty,
								     originalPartyName,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
		}
	}

	public void handleCallPrivacyChangedManager(ICCNCall call) {
		String callID = getClientCallID(call);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallPrivacyChangedManager() - line=" + call.getLineName() + " callID=" + callID);
		}

		// send notification event to client
		if (connection != null) {
			connection.sendMessage(new CallPrivacyChangedEvent(call.getDeviceName(),
									call.getLineName(),
									callID,
									call.isPrivacyOn()));
		}
	}
	

	public void handleMakeCallRequest(Request request) {
		MakeCallRequest makeCallRequest = (MakeCallRequest) request;
		int sequenceNumber = makeCallRequest.sequenceNumber;
		String callingAddress = makeCallRequest.callingAddress;
		String calledAddress = makeCallRequest.destAddress;
		
		// Dial rules run only when the client marks the destination as not dialable. Dialable
		// numbers go out unchanged.
		if (!makeCallRequest.isDialable)
			calledAddress = MAData.applyDialRulesTo(calledAddress);
		
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " handleMakeCallRequest() - callingAddress=" + callingAddress + " calledAddress=" + calledAddress);
		}

		CCNGlobalCallID globalCallID = null;

		try {
			// A new global call ID is created for every request, before the device lookup, and is
			// then passed to Connect.
			globalCallID = ctiProvider.createGlobalCallID();
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			// If the device or the calling line is not found, neither a response nor a failure is
			// sent for this sequence number.
			if (device != null) {
				ICCNLine line = device.GetLine(callingAddress);
				if (line != null) {
					byte[] userData = makeCallRequest.userData;
					
					line.Connect(globalCallID,
								 callingAddress,
								 calledAddress,
								 userData,
								 false,
								 null,
								 0,
								 "",
								 0);
					if (connection != null) {
						connection.sendMessage(new MakeCallResponse(sequenceNumber));
					}
				}
			}
		} catch (CCNException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeCallRequest() - CCNException " + e.getHResult());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			
			// This HResult maps to failure code 7 and every other CCNException to 6. The intercom
			// handler uses the same mapping, so change both together.
			if (e.getHResult() == -1932787705) {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 7, e.getMessage()));
				}
			}
			else {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 6, e.getMessage()));
				}
			}
		}
	}

	/*
	 * Each exception maps to its own failure code, so that a missing manager
	 * or line mapping is reported to the client distinctly.
	 */
	public void handleMakeIntercomCallRequest(Request request) {
		MakeIntercomCallRequest makeIntercomCallRequest = (MakeIntercomCallRequest) request;
		int sequenceNumber = makeIntercomCallRequest.sequenceNumber;
		String managerID = makeIntercomCallRequest.managerID;
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " handleMakeIntercomCallRequest() - managerID " + managerID);
		}
		
		try {
			String globalCallID = handleInterComCallRequest(managerID);
			if (connection != null) {
				connection.sendMessage(new MakeIntercomCallResponse(sequenceNumber, managerID, globalCallID));
			}
		} catch (MADataException mde) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - MADataException " + mde.getMessage());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(mde);
			}
			if (connection != null) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - UserNotFoundException " + e.getMessage());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			if (connection != null) {
				// The client gets a fixed message here rather than the exception text, unlike the
				// other failure branches.
				connection.sendMessage(new FailureResponse(sequenceNumber, 3, "handleMakeIntercomCallRequest:Manager is null"));
			}
			return;
		} catch (CCNException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - CCNException " + e.getHResult());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			// Same HResult-to-code mapping as in handleMakeCallRequest.
			if (e.getHResult() == -1932787705) {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 7, e.getMessage()));
				}
			}
			else {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 6, e.getMessage()));
				}
			}
		}
		
	}
	
}
