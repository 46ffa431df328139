/*
 * Listens for call-state events on a route-point device and decides where each new call goes. In
 * state 2, a call whose called party belongs to a proxy-line manager is handed to that manager.
 * Any other call is redirected to its called party by queuing a redirect operation on the CTI
 * operation queue. Queued operations come back through execute, which runs them and logs failures.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.cti.CTICallRedirectOperation;

public class RoutingEndpoint extends CTIEndpoint {
    /**
     * Must be set through setCTIOperationQueue before calls arrive, because redirects are put on
     * this queue.
     */
    private BlockingQueue ctiQueue = null;
    
    public RoutingEndpoint(String deviceName) {
        // Route-point lines are opened at construction, after the superclass has stored the device
        // name.
        super(deviceName);
        openRoutePointLines();
    }
    
    public void setCTIOperationQueue(BlockingQueue ctiQueue) { 
        this.ctiQueue = ctiQueue;
    } 
           
    public String toString () {
        return "[RoutingEndpoint:" + this.deviceName + "]";
    }
    
	public void CallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int eventCause, int callingPrecedenceLevel,
			String destDeviceName, String digits, int numDigits) {
		
		String lineName = call.getLineName();
		int callState = call.getState();
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace ("CTI EVENT -- " + this + " CallStateChanged() - line=" +  lineName + " callState=" + callState);
		}
		// Only state 2 is acted on; every other state is traced and ignored.
		switch (callState) {
		case 2:
		{				        	
			boolean routeToCalledParty = true;
			String calledParty = callInfo.getCalledParty();			
			if (MAServiceImpl.trace.serviceDebugTraceEnabled())
				MAServiceImpl.trace.serviceDebugTrace (this + " CallStateChanged() - call on line: " + lineName + " calledParty=" + calledParty);
            
			User userObject = ServiceMap.getUserByLine(calledParty);
            // The manager takes over the call itself, and the flag stops the default redirect
            // below.
            if (userObject != null && userObject.isProxyLineManager()) {                
            	Manager manager = (Manager) userObject;
            	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace (this + " CallStateChanged() - send the call to " + manager);
                }
                manager.handleRoutePointNewCallEvent(call, callInfo);
                routeToCalledParty = false;
            }

			if (routeToCalledParty) {
				try {					
					CTICallRedirectOperation ctiRedirectOperation;
					// The redirect's fifth argument is 1 when the original party equals the called
					// party, and 0 otherwise; the remaining arguments are the same in both cases.
					if (callInfo.getOriginalParty().equals(callInfo.getCalledParty()))
						ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 1, 0, ""); 
					else
						ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 0, 0, ""); 					
					// The redirect is queued for later execution rather than run on this event
					// thread.
					EventQueueObject ctiQueueObject = new EventQueueObject (false, this, ctiRedirectOperation);
					ctiQueue.put(ctiQueueObject);
					if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
						MAServiceImpl.trace.serviceDebugTrace (this + " CallStateChanged() - Called Party not a manager or not logged-in, redirecting it to " + calledParty);
					}
				}
				catch (InterruptedException ie) {
					MAServiceImpl.trace.errorTrace (this + " CallStateChanged() - Exception while putting redirect request in the CTI Queue " + ie.getMessage());
					if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
						MAServiceImpl.trace.serviceDebugTrace (ie);
					}
				}
			}

		}
		break;
		}
	}
    
	/**
	 * Runs an operation taken from the queue; an OperationFailedException is logged and not
	 * rethrown.
	 */
	public void execute(QueuableOperation ctiOperation) {
		try  {
			ctiOperation.execute();
		}
		catch (OperationFailedException ce) {
			MAServiceImpl.trace.errorTrace (this + " execute() - Exception while executing the CTI Operation " + ce.getMessage());
		    if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    	MAServiceImpl.trace.serviceDebugTrace (ce);
		    }
		}
	}

	public void execute(QueuableOperation operation, Message message) {
	}
}
