/*
 * Specializes a manager for proxy lines by relaying its status and call events to whichever
 * assistant is currently selected, and by building and clearing the proxy-line phone display. Each
 * notify method checks selectedAssistant and does nothing when none is selected, so events
 * arriving with no selection are dropped rather than queued. Status changes travel as protocol
 * event messages through handleMessage, while line and call events go to dedicated handler
 * methods. When an assistant goes away, assistantUnavailableEvent moves the selection to another
 * available assistant.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.AssistantWatchStatusChangedEvent;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterStatusChangedEvent;
import com.cisco.ma.service.client.protocol.MessageWaitingChangedEvent;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;

import java.util.Vector;

public class ProxyLineManager extends Manager {

    public ProxyLineManager(String userID, String name, String language, UserHandle user, TargetDestination intercomTarget, 
            String intercomDN, String deviceName, String shortcutKeys, 
            Vector mgrLineInfo, FilterList inclusiveFilterTest, FilterList exclusiveFilterTest, 
            TargetDestination divertTarget, Vector configuredAssistantsUserIDs, 
            String defaultAssistantUserID, boolean isMobileManager, int deviceType) {
        
        super (userID, name, language, user, intercomTarget, intercomDN, deviceName, shortcutKeys, 
                mgrLineInfo, inclusiveFilterTest, exclusiveFilterTest, divertTarget, 
                configuredAssistantsUserIDs, defaultAssistantUserID, isMobileManager, deviceType);
    }

    public String toString () {
        return "[ProxyLineManager:" + getUserID() + "]";
    }

    /**
     * Called from an assistant's setIsAvailable(false) and setIsPhoneAvailable(false); it acts
     * only when getLoginStatus reports true for that assistant.
     */
    public void assistantUnavailableEvent(Assistant assistant)  {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        	MAServiceImpl.trace.serviceDebugTrace (this + " assistantUnavailableEvent() - for " + assistant);
        }
        if (getLoginStatus(assistant)) {
        	// Picks the replacement through getAvailableAssistant and tries to make it the
        	// selected assistant.
        	Assistant availAsst = getAvailableAssistant();
            try {
                setSelectedAssistant(availAsst);
            } catch (InvalidUserStateException e) {
            	MAServiceImpl.trace.errorTrace(this + " assistantUnavailableEvent() - InvalidUserStateException - selecting " + availAsst);
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                	MAServiceImpl.trace.serviceDebugTrace (e);
                }
                // When the replacement cannot be selected, it is marked unavailable; if it is a
                // ProxyLineAssistant, that call in turn runs assistantUnavailableEvent on each of
                // its managers, this one included.
                availAsst.setIsAvailable(false);
            }
        }
    }
    
    /**
     * Sends the watch flag with the manager's user ID; the other status notifiers follow the same
     * pattern with their own flag.
     */
    protected void notifyAssistantWatchStatusChanged() {
        if (selectedAssistant != null) {
            selectedAssistant.handleMessage(new AssistantWatchStatusChangedEvent(userID, watchOn));
        }
    }    
    
    protected void notifyAssistantDNDStatusChanged() {
        if (selectedAssistant != null) {
        	selectedAssistant.handleMessage(new DoNotDisturbStatusChangedEvent (getUserID(), dndOn));
        }
    }

    protected void notifyAssistantFilterStatusChanged() {
        if (selectedAssistant != null) {
            selectedAssistant.handleMessage(new FilterStatusChangedEvent (userID, filterOn));
        }
    }

    protected void notifyAssistantFilterModeStatusChanged() {
        if (selectedAssistant != null) {
        	selectedAssistant.handleMessage(new FilterModeStatusChangedEvent(getUserID(), filterType));
        }
    }
    
    protected void notifyAssistantSACStatusChanged() { 
    	if (selectedAssistant != null) {
    		selectedAssistant.handleMessage(new SACStatusChangedEvent (getUserID(), sacOn));
    	}
    }

    protected void notifyAssistantLineInService(ICCNLine line) {
        if ( selectedAssistant != null) {
            selectedAssistant.handleLineInServiceManager(line);
        }
    }
    
    protected void notifyAssistantLineOutOfService(ICCNLine line) {
        if (selectedAssistant != null) {
            selectedAssistant.handleLineOutOfServiceManager (line);
        }
    }
    
    protected void notifyAssistantNewCall(ICCNCall call, ICCNCallInfo ccnCallInfo) {
        if (selectedAssistant != null) {
        	selectedAssistant.handleNewCallManager (call, ccnCallInfo);
        }
    }

    protected void notifyAssistantExistingCall(ICCNCall call, ICCNCallInfo ccnCallInfo) {
        if (selectedAssistant != null) {
        	selectedAssistant.handleExistingCallManager (call, ccnCallInfo);
        }
    }

    protected void notifyAssistantCallStateChanged(ICCNCall call, ICCNCallInfo ccnCallInfo, int state) {
        if (selectedAssistant != null) {
        	selectedAssistant.handleCallStateChangedManager (call, ccnCallInfo, state);
        }
    }
    
    protected void notifyAssistantCallPartyInfoChanged(ICCNCall call, String originalDN, String originalDescription, String calledDN, String calledDescription) {
        if (selectedAssistant != null) {
        	selectedAssistant.handleCallPartyInfoChangedManager(call, originalDN, originalDescription, calledDN, calledDescription);            
        }
    }
    
    protected void notifyAssistantCallPrivacyChanged(ICCNCall call) {
        if (selectedAssistant != null) {
        	selectedAssistant.handleCallPrivacyChangedManager(call);
        }
    }

    /**
     * Besides the message-waiting event, the selected assistant's phone display is refreshed.
     */
    protected void notifyAssistantMWIStatusChanged() {
        if (selectedAssistant != null) {
        	selectedAssistant.handleMessage(new MessageWaitingChangedEvent(getUserID(), mwiOn));
        	selectedAssistant.updatePhoneDisplay();
        }        
    }    
        
	/**
	 * Replaces the display builder with a fresh one seeded from the current flags; assistant
	 * availability is derived from whether any assistant is selected.
	 */
	public void initPhoneDisplay() {
		if (MAServiceImpl.trace.serviceDebugTraceEnabled ()) {
			MAServiceImpl.trace.serviceDebugTrace (this + " initPhoneDisplay() - Initializing phone display");
		}
		phoneDisplay = new ProxyLinePhoneDisplayBuilder();
	    phoneDisplay.setFilterOn(filterOn);
	    phoneDisplay.setAsstAvail(selectedAssistant != null);
	    phoneDisplay.setDNDOn(dndOn);
	    phoneDisplay.setSACOn(sacOn);
	    phoneDisplay.setWatchOn(watchOn);
	}
	
	public void clearPhoneDisplay() {
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this
				+ " clearPhoneDisplay() - Clearing phone display");
		}
		// The clear message is built by a separate builder, so the phoneDisplay field and its
		// flags are left as they are.
		PhoneDisplayBuilder pD = new ProxyLinePhoneDisplayBuilder();
		String phoneExecuteObject = pD.createPhoneClearDisplayObject();
		
		try {
			// Any exception while sending is logged and swallowed, so the caller never sees a
			// failure.
			SendDeviceDataObject(ctiOperationQueue, phoneExecuteObject);
		}
		catch (Exception e) {
			MAServiceImpl.trace.errorTrace(this
				+ " clearPhoneDisplay() - Error sending clear XML/skinny message: "
				+ e.getMessage());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
		}
	}
}
