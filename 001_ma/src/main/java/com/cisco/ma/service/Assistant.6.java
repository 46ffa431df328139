package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.CallBlindTransferRequest;
import com.cisco.ma.service.client.protocol.CallBlindTransferResponse;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceRequest;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceResponse;
import com.cisco.ma.service.client.protocol.CallSetupConferenceRequest;
import com.cisco.ma.service.client.protocol.CallSetupConferenceResponse;
import com.cisco.ma.service.client.protocol.CallSetupTransferRequest;
import com.cisco.ma.service.client.protocol.CallSetupTransferResponse;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailRequest;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailResponse;
import com.cisco.ma.service.cti.CTICallCompleteConferenceOperation;
import com.cisco.ma.service.cti.CTICallRedirectOperation;
import com.cisco.ma.service.cti.CTICallSetupConferenceOperation;
import com.cisco.ma.service.cti.CTICallSetupTransferOperation;

/**
 * Call-control behaviour of an assistant user: immediate divert, transfer to voicemail, blind
 * transfer, and consultation conference and transfer. Each action is checked, wrapped as a CTI
 * operation and queued on ctiOperationQueue.
 */
public abstract class Assistant extends User
{
    
	/**
	 * Maps the call ID strings that clients send to live ICCNCall handles. An unknown ID yields
	 * null, and every handler then quietly skips the request.
	 */
	protected CallMap callMap = null;

	/**
	 * Failure responses are sent only while this is non-null, so with no client connection,
	 * failures are only traced.
	 */
	private Connection connection = null;
	/**
	 * The destination (target) to which calls on
	 * the assistant lines should be immediately
	 * diverted
	 * */
	private TargetDestination immediateDivertTarget;

	/** the assistant lines collection */
	protected AssistantLines assistantLines;

	
	/**
	 * Every call-control action in this class is only queued here, never run inline; the queued
	 * EventQueueObject carries the response that goes back to the client. If put is interrupted,
	 * the operation is dropped and only traced, and the client gets no response and no
	 * FailureResponse.
	 */
	private BlockingQueue ctiOperationQueue;


	//Handle Immediate divert softkey
	public void handleCallDivertSoftkey(	ICCNCall callHandle, 
											ICCNDevice deviceHandle 
	){
		// A null call handle means the key was pressed with no open call; the user only sees the
		// key-not-active message.
		if(callHandle != null) {
			// Divert applies only to calls on assistant lines; on any other line the key is shown
			// as not active.
			if (assistantLines.isAsstLine(callHandle.getLineName())) {
				String destinationNumber = null;

				CCNCallID callID = callHandle.getCallID();

				//Get the target to which the call should be
				// diverted.
				TargetDestination immediateTargetDestination = getImmediateDivertTarget();
				// Only target types 2 and 1 set a destination. Type 2 diverts to the manager line
				// paired with this assistant line, and type 1 diverts to the configured target
				// number.
				int type = immediateTargetDestination.getTargetType();
				if(type == 2)  {
					// Get the associated manager line
					AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(callHandle.getLineName());
					destinationNumber = asstLine.getMgrLine();
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						MAServiceImpl.trace.serviceDebugTrace(this + " handleCallDivertSoftkey() - Diverting callID "
								+ callID + " to manager line = " + destinationNumber );
					}
				}

				else if(type == 1)  {
					destinationNumber = immediateDivertTarget.getTargetNumber();
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						MAServiceImpl.trace.serviceDebugTrace(this + " handleCallDivertSoftkey() - Diverting callID "
								+ callID + " to destination = " + destinationNumber );
					}
				}

				try {
					// The softkey path has no client request to answer, so the queue object takes
					// a boolean instead of a response object.
					CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(	callHandle,
							destinationNumber,
							false,
							2,
							0,
							0,
							""
					);
					EventQueueObject ctiQueueObject = new EventQueueObject(	false,
							this,
							ctiRedirectOperation,
							true 
					);
					ctiOperationQueue.put( ctiQueueObject );
				}
				catch( InterruptedException ie ) {
					MAServiceImpl.trace.errorTrace(this + " handleCallDivertSoftkey() - Exception while putting " +
							"redirect request in the CTI Queue " + ie.getMessage() );

					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						MAServiceImpl.trace.serviceDebugTrace(ie);
					}
				}
			} else {
				showThatKeyNotActiveMsg(deviceHandle);
				if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
					MAServiceImpl.trace.serviceDebugTrace(this + " handleCallDivertSoftkey() - "
							+ "call is on non-assistant line");
				}
			}
		} else {
			showThatKeyNotActiveMsg(deviceHandle);
			if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleCallDivertSoftkey() - "
						+ "call is on line not open");
			}
		}
	}

	//Handle TransferToVoiceMail request from client.
	public void handleTransferToVoiceMailRequest( Request  request ) {

		// The caller must pass a TransferToVoiceMailRequest; any other Request subtype fails this
		// cast with ClassCastException.
		TransferToVoiceMailRequest transferToVoiceMailRequest = (TransferToVoiceMailRequest)request;


		// The sequence number is copied into the response or FailureResponse so the client can
		// match it to this request.
		int sequenceNumber = transferToVoiceMailRequest.sequenceNumber;

		String callID = transferToVoiceMailRequest.callID;
		String managerID = transferToVoiceMailRequest.managerID;

		ICCNCall callHandle = callMap.getCall(callID);

		// An unknown call ID, or a call on a line that is not an assistant line, ends the request
		// without any response to the client.
		if(callHandle !=  null) {
			String lineName = callHandle.getLineName();
			// handle assistant lines
			AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(lineName);
			if( asstLine != null )
			{
				try {
                    // While service initialization is still in progress, the voicemail DNs are
                    // filled in first so that the mailbox number read next is populated. A
                    // MADataException from this step or the read goes to the catch below.
                    if (MAServiceImpl.getInitInProgress())
                    {
                        FillVoiceMailDNs();
                    }
            
					String destinationNumber = asstLine.getVoiceMailboxNumber();
					// A null or empty mailbox number is treated as not configured. Nothing is
					// queued and the client gets FailureResponse code 6 instead.
					if(destinationNumber != null && destinationNumber.length() > 0 ) {
						try {
							// Unlike the divert and blind-transfer redirects, this one passes the
							// assistant line's manager line as the last argument instead of an
							// empty string.
							CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(
									callHandle, 
									destinationNumber,
									false, 
									2,
									2,
									0,
									asstLine.getMgrLine() 
							);

							EventQueueObject ctiQueueObject = new EventQueueObject(	false,
									this, 
									ctiRedirectOperation,
									new TransferToVoiceMailResponse(sequenceNumber) 
							);

							// Put the object in the queue
							ctiOperationQueue.put( ctiQueueObject );
						}
						catch( InterruptedException ie ) {
							MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailRequest() - Exception while putting " +
									"redirect request in the CTI Queue " + ie.getMessage() );
							if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
								MAServiceImpl.trace.serviceDebugTrace(ie);
							}
						}
					}
					else {
						if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
							MAServiceImpl.trace.serviceDebugTrace(this + " handleTransferToVoiceMailRequest() - " +
							"vmbox number not configured");
						}
						if( connection != null )	{
							connection.sendMessage(new FailureResponse( sequenceNumber, 
									6, 
									"vmbox number not configured" 
							) );
						}
					}
				}
				catch(MADataException ex) {
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						// The trace call is guarded by the debug flag, so with debug tracing off
						// this data failure is not traced at all.
						MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailRequest() - Failure while getting " +
								"VoiceMail from DB" + ex.getMessage());
					}
					if( connection != null )	{
						connection.sendMessage(new FailureResponse( sequenceNumber, 
								6, 
								"Failure while getting VoiceMail from DB" 
						) );
					}
				}
			}
		}
	}  //handleTransferToVoiceMailRequest

	//Handle TransferToVoiceMail from MA - internal feature.
	public void handleTransferToVoiceMail(	String managerID,
											String callID
	) {
		ICCNCall callHandle = callMap.getCall(callID);
		if(callHandle !=  null) {
			String lineName = callHandle.getLineName();
			AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(lineName);
			if( asstLine != null )
			{
				try {
                    if (MAServiceImpl.getInitInProgress())
                    {
                        FillVoiceMailDNs();
                    }
                    
					String destinationNumber = asstLine.getVoiceMailboxNumber();
					if(destinationNumber != null && destinationNumber.length() > 0 ) {
						try {
							CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(	callHandle,
									destinationNumber,
									false,
									2,
									2,
									0,
									asstLine.getMgrLine()
							);

							EventQueueObject ctiQueueObject = new EventQueueObject(	false,
									this,
									ctiRedirectOperation,
									true
							);

							// Put the object in the queue
							ctiOperationQueue.put( ctiQueueObject );
						}
						catch( InterruptedException ie ) {
							MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailRequest() - Exception while putting " +
									"redirect request in the CTI Queue " + ie.getMessage() );
							if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
								MAServiceImpl.trace.serviceDebugTrace(ie);
							}
						}
					}
					else {
						if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
							MAServiceImpl.trace.serviceDebugTrace(this + " handleTransferToVoiceMailRequest() - " +
							"vmbox number not configured");
						}
					}
				}
				catch(MADataException ex) {
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailRequest() - Failure while getting " +
								"VoiceMail from DB" + ex.getMessage());
					}
				}
			}
		}
	}

	//Handle transfer-to-voicemail softkey.
	public void handleTransferToVoiceMailSoftkey(	ICCNCall callHandle, 
													ICCNDevice deviceHandle ){
        
		// Softkey variant: each failure is reported on the phone through showThatKeyNotActiveMsg,
		// not to a client connection.
		if(callHandle != null) {
			CCNCallID callID = callHandle.getCallID();
			String lineName = callHandle.getLineName();

			// handle assistant lines
			AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(lineName);
			if( asstLine != null )
			{
				try {
                    if (MAServiceImpl.getInitInProgress())
                    {
                        FillVoiceMailDNs();
                    }
                    
					String destinationNumber = asstLine.getVoiceMailboxNumber();
					if(destinationNumber != null && destinationNumber.length() > 0 ) {
						try {
							if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
								MAServiceImpl.trace.serviceDebugTrace(this + " handleTransferToVoiceMailSoftkey() - " +
										" callID=" + callID + " line=" + lineName +
										" VMBox=" + destinationNumber );
							}
							CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(	callHandle,
									destinationNumber,
									false,
									2,
									2,
									0,
									asstLine.getMgrLine()
							);

							EventQueueObject ctiQueueObject = new EventQueueObject(	false,
									this,
									ctiRedirectOperation,
									true
							);

							// Put the object in the queue
							ctiOperationQueue.put( ctiQueueObject );
						}
						catch( InterruptedException ie ) {
							MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailSoftkey() - Exception while putting " +
									"redirect request in the CTI Queue " + ie.getMessage() );
							if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
								MAServiceImpl.trace.serviceDebugTrace(ie);
							}
						}
					}
					else {
						showThatKeyNotActiveMsg(deviceHandle);
						if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
							MAServiceImpl.trace.serviceDebugTrace(this + " transferToVM() - " +
							"vmbox number not configured");
						}
					}
				}
				catch(MADataException ex) {
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
						MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailSoftkey() - Failure while getting " +
								"VoiceMail from DB" + ex.getMessage());
					}

					showThatKeyNotActiveMsg(deviceHandle);
				}
			} else {
				// handle non assistant lines
				showThatKeyNotActiveMsg(deviceHandle);
				if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
					MAServiceImpl.trace.serviceDebugTrace(this + " handleTransferToVoiceMailSoftkey() - "
							+ "call is on non-assistant line");
				}
			}
		} else {
			showThatKeyNotActiveMsg(deviceHandle);
			if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleTransferToVoiceMailSoftkey() - "
						+ "call is on line not open");
			}
		}
	}

    /**
     * Blind transfer is done as a single redirect of the call to the destination; no consultation
     * call is set up.
     */
    public void handleCallBlindTransferRequest(Request request) {

        CallBlindTransferRequest callBlindTransferRequest = (CallBlindTransferRequest)request;

        int sequenceNumber = callBlindTransferRequest.sequenceNumber;

        String callID = callBlindTransferRequest.callID;

        ICCNCall callHandle = callMap.getCall(callID);

        String destAddress = callBlindTransferRequest.destAddress;
        
        // if not dialable, apply dial rules to the destination
        if ( !callBlindTransferRequest.isDialable )
        {
            destAddress = MAData.applyDialRulesTo( destAddress );
        }

        if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " " +
                    "handleCallBlindTransferRequest() -  callID="
                    + callID + " to destination=" + destAddress );
        }

        if( callHandle != null ) {
            try {
                CCNGlobalCallID globalCallID = ctiProvider.createGlobalCallID();

                ICCNCallInfo callInfo = callHandle.getInfo();
    
                String callingAddress = callInfo.getCalledParty();
                
                // The blind transfer is carried out as a redirect of the call.
                CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(   
                        callHandle, 
                        destAddress,
                        false, 
                        2,
                        1,
                        0,
                        ""
                );

                EventQueueObject ctiQueueObject = new EventQueueObject(	
                        false, 
                        this, 
                        ctiRedirectOperation,
                        new CallBlindTransferResponse(sequenceNumber)
                );

                // Put the object in the CTI java queue
                ctiOperationQueue.put( ctiQueueObject );
            }
            catch( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + " " +
                    "handleCallBlindTransferRequest() - Exception while " +
                    "putting Blind Transfer request in the CTI Queue " +
                    ie.getMessage() );

                if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(ie);
                }
            }
            catch (CCNException e)
            {
                MAServiceImpl.trace.errorTrace(this + " handleCallBlindTransferRequest() - CCNException " + e.getHResult());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled() )
				{
					MAServiceImpl.trace.serviceDebugTrace(e);				
				}

                if( connection != null )	{
                    connection.sendMessage(new FailureResponse( sequenceNumber, 
                			6, 
                			e.getMessage() 
                            ) );
                }
            }
		}
    }

    /**
     * Queues the first step of a conference: a consultation call from the existing call to
     * destAddress under a new global call ID. The conference is joined later by
     * handleCallCompleteConferenceRequest.
     */
    public void handleCallSetupConferenceRequest(Request request) {

        CallSetupConferenceRequest callSetupConferenceRequest = (CallSetupConferenceRequest)request;

        int sequenceNumber = callSetupConferenceRequest.sequenceNumber;

        String callID = callSetupConferenceRequest.callID;
        ICCNCall callHandle = callMap.getCall(callID);

        String destAddress = callSetupConferenceRequest.destAddress;

        // if not dialable, apply dial rules to the destination
        if ( !callSetupConferenceRequest.isDialable )
        {
            destAddress = MAData.applyDialRulesTo( destAddress );
        }

        if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " " +
                    "handleCallSetupConferenceRequest() -  callID="
                    + callID + " to destination=" + destAddress );
        }

        if( callHandle != null ) {
            try {
                CCNGlobalCallID globalCallID = ctiProvider.createGlobalCallID();

                ICCNCallInfo callInfo = callHandle.getInfo();

                // The called party of the existing call is passed as the calling address of the
                // new consultation call.
                String callingAddress = callInfo.getCalledParty();

                CTICallSetupConferenceOperation ctiSetupConferenceOperation = new CTICallSetupConferenceOperation( 
                    callHandle, 
                    globalCallID,
                    callingAddress,
                    destAddress 
                );

                EventQueueObject ctiQueueObject = new EventQueueObject(	
                		false, 
                		this,
                		ctiSetupConferenceOperation,
                		new CallSetupConferenceResponse(sequenceNumber)
                );


                // Put the object in the queue
                ctiOperationQueue.put(ctiQueueObject);
            }
            catch( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + "" +
                    "handleCallSetupConferenceRequest() - Exception while " +
                    "putting Setup Conference request in the CTI Queue " +
                    ie.getMessage() );

                if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(ie);
                }
            }
            catch (CCNException e)
            {
                MAServiceImpl.trace.errorTrace(this + " handleCallSetupConferenceRequest() - CCNException " + e.getHResult());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled() )
				{
					MAServiceImpl.trace.serviceDebugTrace(e);				
				}

                if( connection != null )	{
                    connection.sendMessage(new FailureResponse( sequenceNumber, 
                			6, 
                			e.getMessage() 
                            ) );
                }
            }
		}
}

    /** Handles requests to complete conference calls on this user. */
    public void handleCallCompleteConferenceRequest(Request request) {
        
        CallCompleteConferenceRequest callCompleteConferenceRequest = 
            (CallCompleteConferenceRequest)request;
        
        int sequenceNumber = callCompleteConferenceRequest.sequenceNumber;

        // Get calls handles for
        //    - original call
        //    - consulting conference call
        String originalCallID = callCompleteConferenceRequest.originalCallID;
        
        ICCNCall originalCall = callMap.getCall(originalCallID);
         

        String consultConfCallID = callCompleteConferenceRequest.consultConfCallID;
        ICCNCall consultConfCall = callMap.getCall(consultConfCallID);
        

        if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " " +
                    "handleCallCompleteConferenceRequest() - " +
                    "originalCallID=" + originalCallID +
                    " consultConfCallID=" + consultConfCallID
                  );
        }

        // Both the original call and the consult call must be known in callMap. If either is
        // missing, nothing is queued and no response is sent.
        if( originalCall != null && consultConfCall != null ) {
            try {
                CTICallCompleteConferenceOperation ctiCompleteConferenceOperation = 
                    new CTICallCompleteConferenceOperation( originalCall, consultConfCall );
                // Set up a response
                EventQueueObject ctiQueueObject = new EventQueueObject(
                		false,
                		this,
                		ctiCompleteConferenceOperation,
                		new CallCompleteConferenceResponse(sequenceNumber)
                		);

                // Put the object in the queue
                ctiOperationQueue.put( ctiQueueObject );
            }
            catch( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + " " +
                    "handleCallCompleteConferenceRequest() - Exception while " +
                    "putting Complete Transfer request in the CTI Queue " +
                    ie.getMessage() );

                if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(ie);
                }

            }
        }
    }

    /** Handles requests to setup consulting transfer calls on this user. */
    public void handleCallSetupTransferRequest(Request request) {

        CallSetupTransferRequest callSetupTransferRequest = (CallSetupTransferRequest)request;
        
        int sequenceNumber = callSetupTransferRequest.sequenceNumber;
        
        String callID = callSetupTransferRequest.callID;
        ICCNCall callHandle = callMap.getCall(callID);
         

        String destAddress = callSetupTransferRequest.destAddress;
        
        // if not dialable, apply dial rules to the destination
        if ( !callSetupTransferRequest.isDialable )
        {
            destAddress = MAData.applyDialRulesTo( destAddress );
        }

        if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " " +
                    "handleCallSetupTransferRequest() -  callID="
                    + callID + " to destination=" + destAddress );
        }
        
        if( callHandle != null ) {
            try {
                CCNGlobalCallID globalCallID = ctiProvider.createGlobalCallID();

                ICCNCallInfo callInfo = callHandle.getInfo();

                String callingAddress = callInfo.getCalledParty();

                CTICallSetupTransferOperation ctiSetupTransferOperation = new CTICallSetupTransferOperation( 
                    callHandle, 
                    globalCallID,
                    callingAddress,
                    destAddress 
                );
                EventQueueObject ctiQueueObject = new EventQueueObject(	
                		false, 
                		this, 
                		ctiSetupTransferOperation,
                		new CallSetupTransferResponse(sequenceNumber)
                		);


                // Put the object in the queue
                ctiOperationQueue.put(ctiQueueObject);
            }
            catch( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + " " +
                    "handleCallSetupTransferRequest() - Exception while " +
                    "putting Setup Transfer request in the CTI Queue " +
                    ie.getMessage() );

                if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(ie);
                }
            }
            catch (CCNException e)
            {
                MAServiceImpl.trace.errorTrace(this + " handleCallSetupTransferRequest() - CCNException " + e.getHResult());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled() )
				{
					MAServiceImpl.trace.serviceDebugTrace(e);				
				}

                if( connection != null )	{
                    connection.sendMessage(new FailureResponse( sequenceNumber, 
                        6, 
                        e.getMessage() 
                        ) );
                }
            }
		}
    }
}
