package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.AsstLineInfo;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.CallAnswerRequest;
import com.cisco.ma.service.client.protocol.CallAnswerResponse;
import com.cisco.ma.service.client.protocol.CallDivertRequest;
import com.cisco.ma.service.client.protocol.CallDivertResponse;
import com.cisco.ma.service.client.protocol.CallDropRequest;
import com.cisco.ma.service.client.protocol.CallDropResponse;
import com.cisco.ma.service.client.protocol.CallHoldRequest;
import com.cisco.ma.service.client.protocol.CallHoldResponse;
import com.cisco.ma.service.client.protocol.CallUnHoldRequest;
import com.cisco.ma.service.client.protocol.CallUnHoldResponse;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsRequest;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsResponse;
import com.cisco.ma.service.cti.CTICallAnswerOperation;
import com.cisco.ma.service.cti.CTICallDisconnectOperation;
import com.cisco.ma.service.cti.CTICallHoldOperation;
import com.cisco.ma.service.cti.CTICallRedirectOperation;
import com.cisco.ma.service.cti.CTICallRetrieveOperation;

import java.util.Enumeration;

/**
 * Call handling for an assistant: intercom call setup, immediate divert
 * settings, and answer, drop, hold, retrieve and divert requests queued for CTI.
 */
public abstract class Assistant extends User {

    /**
     * Maps the call ID strings sent by the client to CTI calls. An ID missing from the map gives
     * null, which each handler checks.
     */
    protected CallMap callMap = null;

    /**
     * Connection used to send responses to the client of this user.
     */
    private Connection connection = null;
    /**
     * Type 1 diverts to the stored target number. Type 2 diverts to the manager line paired with
     * the assistant line the call is on.
     */
    private TargetDestination immediateDivertTarget;
    /**
     * 	Captures the list of eligible lines of associated managers.
     */
    protected AssistantLines assistantLines;

	/**
	 * Queue holding the CTI operations requested for this Assistant.
	 */
	private BlockingQueue ctiOperationQueue;
		

    /**
     * Handle InterCom request
     *
     * @param   managerID   ManagerID of the Manager for which an InterCom
     *                      call needs to be made.
     * @return  the call ID of the new call, or null if the calling line was not found
     * @exception   MADataException
     * @exception   UserNotFoundException
     * @exception   com.cisco.cti.client.CCNException
     */
    protected synchronized String handleInterComCallRequest(String managerID)
            throws MADataException, UserNotFoundException, CCNException {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
                      .append(this).append(" handleInterComCallRequest() - managerID ")
                      .append(managerID).toString());
        }

        Manager manager = null;

        try {
            manager = (Manager) MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace (
					new StringBuffer().append(this).append(" handleInterComCallRequest() - MADataException ")
                    .append(mde.getMessage()).toString());

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (mde);
            }
            // The exception is logged and rethrown unchanged, so the caller still sees why the
            // manager lookup failed.
            throw mde;
        } catch (UserNotFoundException e) {
            MAServiceImpl.trace.errorTrace (
					new StringBuffer().append(this).append(" handleInterComCallRequest() - UserNotFoundException ")
										  .append(e.getMessage()).toString());

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (e);
            }
            throw e;
        }

        String calledAddress = manager.getIntercomDN();
        String deviceName = getDeviceName();
        String callingAddress = getIntercomDN();
        // When a primary DN is set it replaces the intercom DN as the calling address, so the
        // search below must find a line with that name.
        if (getPrimaryDN() != null){
        	callingAddress = getPrimaryDN();
        	
        }

        CCNGlobalCallID globalCallID = null;

        try {
            globalCallID = ctiProvider.createGlobalCallID();
            ICCNDevice device = ctiProvider.getDevice(deviceName);

            Enumeration lines = device.EnumerateLines();

            while (lines.hasMoreElements()) {
                ICCNLine line = (ICCNLine) lines.nextElement();

                // Only a line whose name equals the calling address places the call. If no line on
                // the device matches, nothing is dialled and the method returns null.
                if (line.getName().equals(callingAddress)) {
                    byte[] userData = null;
                    boolean rtpDestinationSpecified = false;
                    byte[] rtpDestAddress = null;
                    int rtpDestPort = 0;
                    line.Connect(globalCallID, callingAddress, calledAddress,
                        userData, rtpDestinationSpecified, rtpDestAddress,
                        rtpDestPort, "", 0);

                    // The returned ID comes from the global call ID created before Connect. The
                    // client gets it as soon as the connect request is made.
                    return  String.valueOf(globalCallID.callID);
                }
            }
        } catch (CCNException e) {
            MAServiceImpl.trace.errorTrace (
					new StringBuffer().append(this).append(" handleInterComCallRequest() - CCNException ")
									  .append(e.getHResult()).toString());

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (e);
            }
            throw e;
        }

        // Reached only when the device has no line matching the calling address.
        return null;
    }

    /**
     * Handle a Set Immediate Diversion request from the client.
     * Data is updated in the database/directory.
     */
    public void handleImmediateDivertSettingsRequest (Request request) {
        SetImmediateDivertSettingsRequest setImmediateDivertSettingsRequest=(SetImmediateDivertSettingsRequest)request;
        int sequenceNumber=setImmediateDivertSettingsRequest.sequenceNumber;
        int type= setImmediateDivertSettingsRequest.type;
        String targetDN=setImmediateDivertSettingsRequest.targetDN;

    	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    	    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
    		      .append(this).append(" handleImmediateDivertSettingsRequest() - ")
    		      .append(type).append(" ").append(targetDN).toString());
    	}
    	try {
    	    handleImmDivSettings(targetDN, type);
    	    // With no connection the update still happens, but no response is sent. Failures are
    	    // answered with code 1 and the exception message.
    	    if (connection != null)
    		connection.sendMessage(new SetImmediateDivertSettingsResponse(sequenceNumber));
    	}
    	catch (MADataException de) {
    	    if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        		MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append(this)
        		   .append(" handleImmediateDivertSettingsRequest() - MADataException -")
        		   .append(de.getMessage()).toString());
        		MAServiceImpl.trace.serviceDebugTrace (de);
        		this.dump();
    	    }
    	    if (connection != null)
    		connection.sendMessage(new FailureResponse (sequenceNumber,1,de.getMessage()));
    	}
    }

    /**
     * Apply new immediate divert settings and update them in the
     * database/directory.
     */
    protected void handleImmDivSettings (String targetDN,int type) throws MADataException {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
                      .append(this).append(" handleImmediateDivertSettingsRequest() - ")
                      .append(type).append(" ").append(targetDN).toString());
        }

        // Update the immediate divert target, store it and keep a reference
        // to the new value.

        TargetDestination divertTarget = getImmediateDivertTarget();
        // Old type and number are read before the setters run, because the change-log entries
        // below compare old values against new ones.
        int previousType = divertTarget.getTargetType();
		String previousDN = divertTarget.getTargetNumber();
		
        divertTarget.setTargetType(type);
        divertTarget.setTargetNumber(targetDN);

        try {
            MAData.UpdateAssistant (getUserID(), getUserHandle(), getName(),
                                 getDeviceName(),
                                 getIntercomDN(),
                                 getLanguage(),
                                 getShortcutKeys(),
                                 getIntercomTarget(),
                                 divertTarget,
                                 assistantLines.getAsstLineInfo(),
                                 getPrimaryDN(),
                                 getSettingsData());
            
            ChangeLogTraceModuleImpl configTrace = MAServiceImpl.getConfigTrace();
            // This is written at error level, so it is logged on every update whether or not debug
            // tracing is on.
            MAServiceImpl.trace.errorTrace("previousType "+previousType+" type "+type +" PreviousDN "+previousDN +" targetDN "+targetDN);
            
            
            // A type change writes a Divert Type entry. Type 1 is shown as "Directory Number: "
            // plus the number, and any other type as "Assistant". Example: going from 2 to 1 with
            // 5000 logs "Assistant" then "Directory Number: 5000".
            if (previousType != type){	
				configTrace.configTrace(new StringBuffer()	
													 .append(",Assistant,")
													 .append(this.getUserID())
													 .append(",Assistant,")
													 .append(this.getUserID())
													 .append(",Divert Type,")
													 .append((previousType == 1)? new StringBuffer().append("Directory Number: ").append(previousDN).toString():"Assistant")
													 .append(",")
													 .append((type == 1)? new StringBuffer().append("Directory Number: ").append(targetDN).toString():"Assistant")
													 .toString());
					// Switching to type 1 also logs the new target number, with a blank old value.
					if (type == 1){
						configTrace.configTrace(new StringBuffer()
										  .append(",Assistant,")
										  .append(this.getUserID())
										  .append(",Assistant,")
										  .append(this.getUserID())
										  .append(",Divert Target Number,")
										  .append(" ")
										  .append(",")
										  .append(targetDN)
										  .toString());
					}
			}else if((previousType == 1) && !previousDN.equals(targetDN) ){
				// Reached when the type is unchanged. Only a type-1 target whose number changed is
				// logged; other same-type updates write nothing.
				configTrace.configTrace(new StringBuffer()
												  .append(",Assistant,")
												  .append(this.getUserID())
												  .append(",Assistant,")
												  .append(this.getUserID())
												  .append(",Divert Target Number,")
												  .append(previousDN)
												  .append(",")
												  .append(targetDN)
												  .toString());
			}

            // The field is assigned only after the store succeeded. On MADataException this line
            // is skipped and the exception is rethrown.
            this.immediateDivertTarget = divertTarget;

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append(this)
                  .append(" handleImmediateDivertSettingsRequest() - updated to database/directory").toString());
                this.dump ();
            }

        }
        catch (MADataException de) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        		MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append(this)
        		  .append(" handleImmediateDivertSettingsRequest() - MADataException -")
        		  .append(de.getMessage()).toString());
        		MAServiceImpl.trace.serviceDebugTrace (de);
        		this.dump ();
            }
            throw de;
	    }
    }
    
    /**
     * Queues a CTI answer for the call named in a client request. The response, carrying the
     * request's sequence number, travels with the operation in the queue object rather than being
     * sent here.
     */
    public void handleCallAnswerRequest (Request request) {
    	CallAnswerRequest callAnswerRequest=(CallAnswerRequest)request;
	    int sequenceNumber=callAnswerRequest.sequenceNumber;
	    String callID=callAnswerRequest.callID;
		
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		    	      .append(this).append(" handleCallAnswerRequest() - ")
		    	      .append("callID=").append(callID).toString());
		}
		
		ICCNCall call = callMap.getCall (callID);
			
		if (call != null) {
			try {
				CTICallAnswerOperation ctiAnswerOperation = new CTICallAnswerOperation(call);
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiAnswerOperation, new CallAnswerResponse(sequenceNumber));
				// If the put is interrupted, the answer is dropped and the client gets no
				// response.
				ctiOperationQueue.put(ctiQueueObject);
			} catch (InterruptedException ie){
				MAServiceImpl.trace.errorTrace(
					new StringBuffer().append(this).append(" handleCallAnswerRequest() - Exception while putting Answer request in the CTI Queue ")
									  .append(ie.getMessage()).toString());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
				
			}
		}
		else
			MAServiceImpl.trace.errorTrace(new StringBuffer().append(this).append(" handleCallAnswerRequest() - call was null").toString());
		
    }
	
    /**
     * Queues a CTI answer for a call identified by ID rather than by a client request. The
     * response attached has no sequence number, and any exception, not only interruption, is
     * logged and swallowed.
     */
    public void handleCallAnswer (String callId, String mgrId) {
    	int sequenceNumber = 10;
		
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		    	      .append(this).append(" handleCallAnswer - ")
		    	      .append("callID=").append(callId).toString());
		}
		
		ICCNCall call = callMap.getCall (callId);
			
		if (call != null) {
			try {
				CTICallAnswerOperation ctiAnswerOperation = new CTICallAnswerOperation(call);
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiAnswerOperation, new CallAnswerResponse());
				ctiOperationQueue.put(ctiQueueObject);
			} catch (Exception ie){
				MAServiceImpl.trace.errorTrace(
					new StringBuffer().append(this).append(" handleCallAnswer - Exception while Answering the call ")
									  .append(ie.getMessage()).toString());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
				
			}
		}
		else
			MAServiceImpl.trace.errorTrace(new StringBuffer().append(this).append(" handleCallAnswer - call was null").toString());
    }
	
    /**
     * Queues a CTI disconnect for the call named in the request, with the response carried in the
     * queue object.
     */
    public void handleCallDropRequest (Request request) {

    	CallDropRequest callDropRequest = (CallDropRequest) request;
	    int sequenceNumber = callDropRequest.sequenceNumber;
	    String callID = callDropRequest.callID;
		ICCNCall call = callMap.getCall (callID);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		    	      .append(this).append(" handleCallDropRequest() - ")
		    	      .append("callID=").append(callID).toString());
		}

		// An unknown callID is ignored with no trace and no response to the client. The hold and
		// unhold handlers behave the same way.
		if (call != null) {
			try {
				CTICallDisconnectOperation ctiDisconnectOperation = new CTICallDisconnectOperation(call);
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiDisconnectOperation, new CallDropResponse(sequenceNumber));
				ctiOperationQueue.put(ctiQueueObject);
			} catch (InterruptedException ie){
				MAServiceImpl.trace.errorTrace(
					new StringBuffer().append(this).append(" handleCallDropRequest() - Exception while putting Call Disconnect request in the CTI Queue ")
									  .append(ie.getMessage()).toString());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
				
			}
		}
     }
    
    /**
     * Queues a CTI hold for the call named in the request, with the response carried in the queue
     * object.
     */
    public void handleCallHoldRequest (Request request) {

    	CallHoldRequest callHoldRequest = (CallHoldRequest) request;
		int sequenceNumber = callHoldRequest.sequenceNumber;
		String callID = callHoldRequest.callID;
		ICCNCall call = callMap.getCall (callID);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
							  .append(this).append(" handleCallHoldRequest() - ")
							  .append("callID=").append(callID).toString());
		}
    	
		if (call != null) {
			try {
				CTICallHoldOperation ctiHoldOperation = new CTICallHoldOperation(call);
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiHoldOperation, new CallHoldResponse(sequenceNumber));
				ctiOperationQueue.put(ctiQueueObject);
				
			} catch (InterruptedException ie){
				MAServiceImpl.trace.errorTrace(
					new StringBuffer().append(this).append(" handleCallHoldRequest() - Exception while putting Call Hold request in the CTI Queue ")
									  .append(ie.getMessage()).toString());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
				
			}
		}
    }
    
    /**
     * Queues a CTI retrieve, taking the call off hold. The response is carried in the queue
     * object.
     */
    public void handleCallUnHoldRequest (Request request) {
	CallUnHoldRequest callUnHoldRequest = (CallUnHoldRequest) request;
	int sequenceNumber = callUnHoldRequest.sequenceNumber;
	String callID = callUnHoldRequest.callID;
	ICCNCall call = callMap.getCall (callID);

	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
	    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		      .append(this).append(" handleCallUnHoldRequest() - ")
		      .append("callID=").append(callID).toString());
	}

	if (call != null) {
		try {
				CTICallRetrieveOperation ctiRetrieveOperation = new CTICallRetrieveOperation(call);
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiRetrieveOperation, new CallUnHoldResponse(sequenceNumber));
				ctiOperationQueue.put(ctiQueueObject);

		} catch (InterruptedException ie){
			MAServiceImpl.trace.errorTrace(
				new StringBuffer().append(this).append(" handleCallUnHoldRequest() - Exception while putting Call Retrieve request in the CTI Queue ")
								  .append(ie.getMessage()).toString());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
				MAServiceImpl.trace.serviceDebugTrace(ie);
			}
		}
		
	}
    }
    
    /**
     * Diverts a call by ID using the current immediate divert target. This overload has no client
     * request, so there is no sequence number to answer.
     */
    public void handleCallDivertRequest (String callID, String managerID) {
    	String destinationNumber = null;		
		ICCNCall call = callMap.getCall (callID);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		    	      .append(this).append(" handleCallDivertRequest for Phone() - ")
		    	      .append("callID=").append(callID).append(" managerID = ").append(managerID).toString());
		}

		if (call != null) {
			TargetDestination immediateTargetDestination = this.getImmediateDivertTarget();
			int type = immediateTargetDestination.getTargetType(); 		
			// Type 2 sends the call to the manager line paired with the assistant line the call
			// arrived on. The call's line name must be a known assistant line number.
			if ( type == 2 ) {
				AsstLineInfo asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
				destinationNumber = asstLine.getMgrLine();//get the manager line for this assistant line
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( this)
				    	      .append(" handleCallDivertRequest() - diverting Callid ")
				    	      .append(callID).append(" to manager line = ").append(destinationNumber).toString());
				}
			}
			else if (type == 1){
				destinationNumber = immediateDivertTarget.getTargetNumber();
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( this)
				    	      .append(" handleCallDivertRequest() - diverting Callid ")
				    	      .append(callID).append(" to target destination = ").append(destinationNumber).toString());
				}
			}
	
			try {
				CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(call,destinationNumber,false,2,0,0,"");
				EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
						ctiRedirectOperation, true);
				ctiOperationQueue.put(ctiQueueObject);

		    } catch (InterruptedException ie){
		   		MAServiceImpl.trace.errorTrace(
						new StringBuffer().append(this).append(" handleCallDivertRequest() - Exception while putting redirect request in the CTI Queue ")
										  .append(ie.getMessage()).toString());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
			}
		}
    }
    
    /**
     * Same routing as the overload above, but driven by a client request. A CallDivertResponse
     * with the request's sequence number is queued with the redirect.
     */
    public void handleCallDivertRequest (Request request) {
	String destinationNumber = null;
	CallDivertRequest callDivertRequest = (CallDivertRequest) request;
	int sequenceNumber = callDivertRequest.sequenceNumber;
	String callID = callDivertRequest.callID;
	String managerID = callDivertRequest.managerID; 
	ICCNCall call = callMap.getCall (callID);

	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
	    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		      .append(this).append(" handleCallDivertRequest() - ")
		      .append("callID=").append(callID).append(" managerID = ").append(managerID).toString());
	}

	if (call != null) {
		int type;
        
        TargetDestination immediateTargetDestination = this.getImmediateDivertTarget();
        type = immediateTargetDestination.getTargetType(); 
        
		// Type 2 looks up the manager line for the line the call is on. Type 1 uses the stored
		// target number.
		if ( type == 2 ) {
			
			AsstLineInfo asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
			//get the manager line for this assistant line
			destinationNumber = asstLine.getMgrLine();
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( this)
			    	      .append(" handleCallDivertRequest() - diverting Callid ")
			    	      .append(callID).append(" to manager line = ").append(destinationNumber).toString());
			}
		}
		else if (type == 1){
			destinationNumber = immediateDivertTarget.getTargetNumber();
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( this)
			    	      .append(" handleCallDivertRequest() - diverting Callid ")
			    	      .append(callID).append(" to target destination = ").append(destinationNumber).toString());
			}
		}
	
		try {
			CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(call,destinationNumber,false,2,0,0,"");
			EventQueueObject ctiQueueObject = new EventQueueObject( false, this, 
					ctiRedirectOperation, new CallDivertResponse(sequenceNumber));
			ctiOperationQueue.put(ctiQueueObject);

	    } catch (InterruptedException ie){
	   		MAServiceImpl.trace.errorTrace(
					new StringBuffer().append(this).append(" handleCallDivertRequest() - Exception while putting redirect request in the CTI Queue ")
									  .append(ie.getMessage()).toString());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
				MAServiceImpl.trace.serviceDebugTrace(ie);
			}
		}

	}
    }
}
