package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.service.client.protocol.AssistantGoOffLineEvent;
import com.cisco.ma.service.client.protocol.AssistantGoOnLineEvent;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.CallCompleteTransferRequest;
import com.cisco.ma.service.client.protocol.CallCompleteTransferResponse;
import com.cisco.ma.service.client.protocol.CallDirectTransferRequest;
import com.cisco.ma.service.client.protocol.CallDirectTransferResponse;
import com.cisco.ma.service.client.protocol.CallJoinRequest;
import com.cisco.ma.service.client.protocol.CallJoinResponse;
import com.cisco.ma.service.client.protocol.CallSendDTMFRequest;
import com.cisco.ma.service.client.protocol.CallSendDTMFResponse;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import com.cisco.ma.service.client.protocol.SetDNDStatusRequest;
import com.cisco.ma.service.client.protocol.SetDNDStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterStatusResponse;
import com.cisco.ma.service.client.protocol.SetSACStatusRequest;
import com.cisco.ma.service.client.protocol.SetSACStatusResponse;
import com.cisco.ma.service.cti.CTICallCompleteTransferOperation;
import com.cisco.ma.service.cti.CTICallDirectTransferOperation;
import com.cisco.ma.service.cti.CTICallJoinOperation;
import com.cisco.ma.service.cti.CTICallSendDTMFOperation;

public abstract class Assistant extends User {
	protected CallMap callMap = null;
	private Connection connection = null;	//our connection to the client's application


	private BlockingQueue ctiOperationQueue;


	public void handleCallCompleteTransferRequest(Request request) {
		CallCompleteTransferRequest callCompleteTransferRequest = (CallCompleteTransferRequest)request;
    	int sequenceNumber = callCompleteTransferRequest.sequenceNumber;
    	        
    	String originalCallID = callCompleteTransferRequest.originalCallID;
    	ICCNCall originalCall = callMap.getCall(originalCallID);
    	        	
    	String consultCallID = callCompleteTransferRequest.consultCallID;
    	ICCNCall consultCall = callMap.getCall(consultCallID);

    	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleCallCompleteTransferRequest() - originalCallID=" + originalCallID + " consultCallID=" + consultCallID);
    	}
    	            	
    	if ( (originalCall != null) && (consultCall != null)) {
    		try {
    			CTICallCompleteTransferOperation ctiCompleteTransferOperation = new CTICallCompleteTransferOperation(originalCall, consultCall);
    			EventQueueObject ctiQueueObject = new EventQueueObject(false, this, ctiCompleteTransferOperation,
    					new CallCompleteTransferResponse(sequenceNumber));
    			ctiOperationQueue.put(ctiQueueObject);

    		} catch (InterruptedException ie) {
    			MAServiceImpl.trace.errorTrace(this + " handleCallCompleteTransferRequest() - Exception while putting Complete Transfer request in the CTI Queue " + ie.getMessage());
    			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    				MAServiceImpl.trace.serviceDebugTrace(ie);
    			}            				
    		}
    	}
	}

    public void handleCallDirectTransferRequest(Request request) {
    	CallDirectTransferRequest callDirectTransferRequest = (CallDirectTransferRequest)request;
    	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleCallDirectTransferRequest() - originalCall "+ callDirectTransferRequest.originalCallID + " othercall " + callDirectTransferRequest.otherCallID);
    	}
    	int sequenceNumber = callDirectTransferRequest.sequenceNumber;
    	String originalCallID = callDirectTransferRequest.originalCallID;
    	ICCNCall originalCall = callMap.getCall(originalCallID);
    	/*
    	 * The other call is optional; without an ID it stays null and is
    	 * passed as null to the transfer operation.
    	 */
    	String otherCallID = callDirectTransferRequest.otherCallID;
    	ICCNCall otherCall = null;
    	if (otherCallID != null ) {
	    	otherCall = callMap.getCall(otherCallID);
    	} 

    	if (originalCall != null) {
    		try {
    			CTICallDirectTransferOperation ctiDirectTransferOperation = new CTICallDirectTransferOperation(originalCall, otherCall);
    			EventQueueObject ctiQueueObject = new EventQueueObject(false, this, ctiDirectTransferOperation,
    					new CallDirectTransferResponse(sequenceNumber));
    			ctiOperationQueue.put(ctiQueueObject);

    		} catch (InterruptedException ie) {
    			MAServiceImpl.trace.errorTrace(this + " handleCallDirectTransferRequest() - Exception while putting Direct Transfer request in the CTI Queue " + ie.getMessage());
    			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    				MAServiceImpl.trace.serviceDebugTrace(ie);
    			}            				
    		}
    	}
    }
    
    public void handleCallJoinRequest(Request request) {
    	CallJoinRequest callJoinRequest = (CallJoinRequest)request;
    	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleCallJoinRequest() - originalCall "+ callJoinRequest.originalCallID + " othercalls " + callJoinRequest.otherCallIDs);
    	}
    	int sequenceNumber = callJoinRequest.sequenceNumber;
    	           
    	String originalCallID = callJoinRequest.originalCallID;
    	String[] otherCallIDs = callJoinRequest.otherCallIDs;
    	
    	ICCNCall originalCall = callMap.getCall(originalCallID);
    	ICCNCall otherCalls[] = new ICCNCall[otherCallIDs.length];
    	
    	for (int i = 0; i < otherCallIDs.length; i++) {
    		otherCalls[i] = callMap.getCall(otherCallIDs[i]);
    	}

    	if (originalCall != null) {
    		try {
    			CTICallJoinOperation ctiJoinOperation = new CTICallJoinOperation(originalCall, otherCalls);
    			EventQueueObject ctiQueueObject = new EventQueueObject(false, this, ctiJoinOperation,
    					new CallJoinResponse(sequenceNumber));
    			ctiOperationQueue.put(ctiQueueObject);

    		} catch (InterruptedException ie) {
    			MAServiceImpl.trace.errorTrace(this + " handleCallJoinRequest() - Exception while putting Direct Transfer request in the CTI Queue " + ie.getMessage());
    			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    				MAServiceImpl.trace.serviceDebugTrace(ie);
    			}            				
    		}
    	}
    }    

    /**
     * Queues a CTI operation that sends the request's DTMF digits on its call.
     * 
     * @param callSendDTMFRequest aka key press message
     */
    public void handleCallSendDTMFRequest(CallSendDTMFRequest callSendDTMFRequest) {
    	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleCallSendDTMFRequest() - call "+ callSendDTMFRequest.callID + " DTMF digits =  " + callSendDTMFRequest.dtmfDigits);
    	}
    	int sequenceNumber = callSendDTMFRequest.sequenceNumber;
    	           
    	String callID = callSendDTMFRequest.callID;    	
    	String dtmfDigits = callSendDTMFRequest.dtmfDigits;
    	
    	ICCNCall call = callMap.getCall(callID);

    	if (call != null) {
    		try {
    			CTICallSendDTMFOperation ctiCallSendDTMFOperation = new CTICallSendDTMFOperation(call, dtmfDigits);
    			EventQueueObject ctiQueueObject = new EventQueueObject(false, this, ctiCallSendDTMFOperation,
    					new CallSendDTMFResponse(sequenceNumber));
    			ctiOperationQueue.put(ctiQueueObject);
    		} catch (InterruptedException ie) {
    			MAServiceImpl.trace.errorTrace(this + " handleCallSendDTMFRequest() - Exception while putting send DTMF request in the CTI Queue " + ie.getMessage());
    			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    				MAServiceImpl.trace.serviceDebugTrace(ie);
    			}            				
    		}
    	}
    }

    public void handleAssistantLogoutRequest(Request request) {		
    	AssistantLogoutRequest logoutRequest = (AssistantLogoutRequest)request;
    	String userID = logoutRequest.userID;

    	if (userID.equalsIgnoreCase(getUserID())) {
    		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleAssistantLogoutRequest()");
    		}
    		desktopLogout();
    	}
	}

    public void handleSetAssistantAvailableStatusRequest(Request request) {
    	SetAssistantAvailableStatusRequest availableRequest = (SetAssistantAvailableStatusRequest)request;
    	String userID = availableRequest.userID;
    	boolean available = availableRequest.available;

    	if (userID.equalsIgnoreCase(getUserID())) {
    		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleSetAssistantAvailableStatusRequest() - available status=" + (available ? "true" : "false"));
    		}
    		setIsAvailable(available);
			connection.sendMessage(new SetAssistantAvailableStatusResponse(availableRequest.sequenceNumber));
    	} 
		/*
		 * The phone display is refreshed whether or not the user ID matched.
		 */
		updatePhoneDisplay();
   }

    public void handleSetAssistantAvailableStatusRequest(String uid, boolean avail) {
    	String userID = getUserID();
    	boolean available = avail;
  	
    	if (userID.equalsIgnoreCase(uid)) {
    		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
    			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+ this + " handleSetAssistantAvailableStatusRequest() - available status=" + (available ? "true" : "false"));
    		}
    		setIsAvailable(available);
    		if (connection != null) {
    			if (avail) {
					connection.sendMessage(new AssistantGoOnLineEvent());
    			} else {
					connection.sendMessage(new AssistantGoOffLineEvent());
    			}
    		}
    	}
    }
    
    
    public void handleSetFilterStatusRequest(Request request) {
    	SetFilterStatusRequest filterRequest = (SetFilterStatusRequest)request;
    	String managerID = filterRequest.userID;
    	boolean status = filterRequest.status;

		if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleSetFilterStatusRequest() - manager="+managerID+"filterOn="+(status?"true":"false"));
		}
		
    	int sequenceNumber = request.sequenceNumber;
		Manager mgr = null;
		
		try {
            mgr = (Manager)MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterStatusRequest() - MADataException "+mde.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            if ( connection != null ) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterStatusRequest() - UserNotFoundException "+e.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(sequenceNumber, 3, "handleSetFilterStatusRequest: manager is null"));
			}
			return;
    	}
		try {
			mgr.setFilterOn(status);
			mgr.updatePhoneDisplay();			
			connection.sendMessage(new SetFilterStatusResponse(filterRequest.sequenceNumber));
		} catch (MADataException dbe) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterStatusRequest() - MADataException "+dbe.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(dbe);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(filterRequest.sequenceNumber, 1, dbe.getMessage()));
    		}
    	}
    }
        
    public void handleSetFilterModeStatusRequest(Request request) {
    	SetFilterModeStatusRequest filterRequest = (SetFilterModeStatusRequest)request;
    	String managerID = filterRequest.userID;
    	String filterMode = filterRequest.filterMode;

		if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleSetFilterModeStatusRequest() - manager="+managerID+"filterMode="+filterMode);
		}
		
    	int sequenceNumber = request.sequenceNumber;
		Manager mgr = null;
		
		try {
            mgr = (Manager)MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterStatusRequest() - MADataException "+mde.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            if ( connection != null ) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterStatusRequest() - UserNotFoundException "+e.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(sequenceNumber, 3, "handleSetFilterModeStatusRequest: manager is null"));
			}
			return;
    	}
		try {
		    // filter type 1 for "inclusive", 2 for any other mode
		    if ("inclusive".equals(filterMode)) {
		        mgr.setFilterType(1);
		    } else {
		        mgr.setFilterType(2);
		    }
			connection.sendMessage(new SetFilterModeStatusResponse(filterRequest.sequenceNumber));
		} catch (MADataException dbe) {
            MAServiceImpl.trace.errorTrace(this+" handleSetFilterModeStatusRequest() - MADataException "+dbe.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(dbe);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(filterRequest.sequenceNumber, 1, dbe.getMessage()));
    		}
    	}
    }

    public void handleSetSACStatusRequest(Request request) {	
    	SetSACStatusRequest sacRequest = (SetSACStatusRequest)request;
    	String managerID = sacRequest.userID;
    	boolean status = sacRequest.status;

		if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleSetSACStatusRequest() - manager="+managerID+"SacOn="+(status?"true":"false"));
		}
		
    	int sequenceNumber = request.sequenceNumber;
		Manager mgr = null;
		
		try {
            mgr = (Manager)MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace(this+" handleSetSACStatusRequest() - MADataException "+mde.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            if ( connection != null ) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
            MAServiceImpl.trace.errorTrace(this+" handleSetSACStatusRequest() - UserNotFoundException "+e.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(sequenceNumber, 0, "handleSetDNDStatusRequest: manager is null"));
			}
			return;
    	}
		try {
			mgr.setSacOn(status);
			mgr.updatePhoneDisplay();
			connection.sendMessage(new SetSACStatusResponse(sacRequest.sequenceNumber));
		} catch (MADataException dbe) {
            MAServiceImpl.trace.errorTrace(this+" handleSetSACStatusRequest() - MADataException "+dbe.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(dbe);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(sacRequest.sequenceNumber, 1, dbe.getMessage()));
    		}
    	}    
    }
        
    public void handleSetDNDStatusRequest(Request request) {
    	SetDNDStatusRequest dndRequest = (SetDNDStatusRequest)request;
    	String managerID = dndRequest.userID;
    	boolean status = dndRequest.status;

		if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
    		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleSetDNDStatusRequest() - manager="+managerID+"DndOn="+(status?"true":"false"));
		}
		
    	int sequenceNumber = request.sequenceNumber;
		Manager mgr = null;
		
		try {
            mgr = (Manager)MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace(this+" handleSetDNDStatusRequest() - MADataException "+mde.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            if ( connection != null ) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
            MAServiceImpl.trace.errorTrace(this+" handleSetDNDStatusRequest() - UserNotFoundException "+e.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(sequenceNumber, 0, "handleSetDNDStatusRequest: manager is null"));
			}
			return;
    	}
		try {
			mgr.setDndOn(status);
			mgr.updatePhoneDisplay();
			connection.sendMessage(new SetDNDStatusResponse(dndRequest.sequenceNumber));
		} catch (MADataException dbe) {
            MAServiceImpl.trace.errorTrace(this+" handleSetDNDStatusRequest() - MADataException "+dbe.getMessage());
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(dbe);
            }
            if ( connection != null ) {
                connection.sendMessage(new FailureResponse(dndRequest.sequenceNumber, 1, dbe.getMessage()));
    		}
    	}    
    }
}
