/*
 * Specializes an assistant for proxy-line operation. Availability changes adjust the shared
 * active-assistant and session counters in MAServiceImpl, then walk each manager from
 * getManagers(): the manager is either told the assistant is gone or has this assistant made its
 * selected assistant. Call events first run the superclass handling. They then keep
 * MAServiceImpl's RNA timeout list, keyed by the client call ID, and its tried-assistants list,
 * keyed by the global call ID, in step with the call's state.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.ma.dirdata.TargetDestination;

import java.util.Enumeration;
import java.util.Vector;

public class ProxyLineAssistant extends Assistant{

	public ProxyLineAssistant(String userID, String name, String language, UserHandle user, TargetDestination intercomTarget, 
	        	TargetDestination divertTarget, String intercomDN, String deviceName, String shortcutKeys, 
				Vector asstLineInfo, String primaryAsstLine, String initXMLData) {

		super(userID, name, language, user, intercomTarget, divertTarget, intercomDN, 
				deviceName, shortcutKeys, asstLineInfo, primaryAsstLine, initXMLData);
    }
    
    public String toString () {
        return "[ProxyLineAssistant:" + getUserID() + "]";
    }
    
    /**
     * Both the instance monitor and the MAServiceImpl class monitor are held here, so the counter
     * update and the flag change are not interleaved with another availability change on this
     * assistant.
     */
    public synchronized void setIsAvailable(boolean isAvailable) {
    	MAServiceImpl.trace.serviceDebugTrace ("setIsAvailable");
        // The counters are static on MAServiceImpl and shared by every assistant, so they are
        // changed under the class lock.
        synchronized (MAServiceImpl.class) {
        if (isAvailable) {
            // Counters move only on a real transition, so repeated calls with the same value leave
            // them unchanged; for example, calling setIsAvailable(true) twice adds one, not two.
            if (!this.isAvailable) {
            	MAServiceImpl.numOfActiveAssistants++;
                MAServiceImpl.numOfCurrentSessions++;
            }
        }
        else {
            if (this.isAvailable) {
            	MAServiceImpl.numOfActiveAssistants--;
                MAServiceImpl.numOfCurrentSessions--;
            }
        }
        }
        // The flag is stored before the manager loop, so anything a manager calls back into during
        // the loop sees the new value.
        this.isAvailable = isAvailable;
        Enumeration managers = getManagers();
        while (managers.hasMoreElements()) {
            Manager manager = (Manager)managers.nextElement();
            if (!isAvailable) {
                // After the manager reacts, the display of whichever assistant it now has selected
                // is refreshed, if it has one.
                manager.assistantUnavailableEvent(this);
                Assistant asst = manager.getSelectedAssistant();
                if (asst != null){
                    asst.updatePhoneDisplay();
                }
            }
            else {
                // Since && binds tighter than ||, the last alternative means the selected
                // assistant has the same user ID (case ignored) and is desktop-authenticated; any
                // one of the three alternatives is enough once login and phone availability hold.
                if (manager.isLoggedIn() && this.isPhoneAvailable &&
                        (this.equals(manager.getDefaultAssistant()) || manager.getSelectedAssistant() == null
                        || (manager.getSelectedAssistant().getUserID()).equalsIgnoreCase(this.getUserID())
                        && manager.getSelectedAssistant().getDesktopAuthenticated())) {
                    try {
                        manager.setSelectedAssistant(this);
                    }
                    catch (InvalidUserStateException e) {
                    	MAServiceImpl.trace.errorTrace (this + " setIsAvailable() - InvalidUserStateException - unable to set selected assistant for " + manager);
                        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                        	MAServiceImpl.trace.serviceDebugTrace (e);
                        }
                    }
                }
            }
        }
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        	MAServiceImpl.trace.serviceDebugTrace (this + " setIsAvailable() - set isAvailable=" + isAvailable);
        }
    }
    
    /**
     * Unlike setIsAvailable, this neither synchronizes nor touches the shared counters, and the
     * reselection test omits the matching-user alternative.
     */
    public void setIsPhoneAvailable(boolean isPhoneAvailable)  {
    	MAServiceImpl.trace.serviceDebugTrace ("setIsPhoneAvailable");
        this.isPhoneAvailable = isPhoneAvailable;
        Enumeration managers = getManagers();
        while (managers.hasMoreElements()) {
            Manager manager = (Manager)managers.nextElement();
            if (!isPhoneAvailable) {
                manager.assistantUnavailableEvent(this);
            }
            else {
                // Reselection needs both flags true: the phone flag just set and the isAvailable
                // flag kept by setIsAvailable.
                if (manager.isLoggedIn() && this.isAvailable &&
                        (this.equals(manager.getDefaultAssistant()) || manager.getSelectedAssistant() == null)) {
                    try {
                        manager.setSelectedAssistant(this);
                    }
                    catch (InvalidUserStateException e) {
                    	MAServiceImpl.trace.errorTrace (this + " setIsPhoneAvailable() - InvalidUserStateException - unable to set selected assistant for " + manager);
                        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                        	MAServiceImpl.trace.serviceDebugTrace (e);
                        }
                    }
                }
            }
        }
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        	MAServiceImpl.trace.serviceDebugTrace (this + " setIsPhoneAvailable() - set isPhoneAvailable=" + isPhoneAvailable);
        }
    }
    
    protected void notifyManagerNewCall(ICCNCall call, ICCNCallInfo ccnCallInfo) {
        super.notifyManagerNewCall(call, ccnCallInfo);
        String callID = this.getClientCallID(call);
        // The membership check keeps a call that is already tracked from being added a second
        // time.
        if (!MAServiceImpl.rnaTimeoutListContains(callID)) {
            // The assistant line is found from the call's line name and supplies the manager and
            // manager line stored with the timeout entry.
            AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
            MAServiceImpl.addRNATimeoutList(callID, asstLine.getManager(), asstLine.getMgrLine(), this, call);
        }
    }
    
    protected void notifyManagerCallStateChanged(ICCNCall call, ICCNCallInfo ccnCallInfo, int state) {
        super.notifyManagerCallStateChanged(call, ccnCallInfo, state);
		String callID = this.getClientCallID(call);
        // States 2 and 3 are tracked exactly as a new call is; every other state drops the call
        // from the timeout list.
        if (state == 2 || state == 3) {
            if (!MAServiceImpl.rnaTimeoutListContains(callID)) {
                AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
                MAServiceImpl.addRNATimeoutList(callID, asstLine.getManager(), asstLine.getMgrLine(), this, call);
            }
        } else {
            MAServiceImpl.removeRNATimeoutList(callID);
            // In state 8, the tried-assistants entry for the global call ID is discarded outright.
            if(state == 8) {
            	MAServiceImpl.removeRNATriedAssistantsList (call.getGlobalCallID().toString());    	
            }
            // In states 1 and 14, the tried-assistants entry is discarded only when this assistant
            // is not already recorded in it.
            if((state == 1 || state == 14) &&
            		!MAServiceImpl.rnaTriedAssistantsListContains(call.getGlobalCallID().toString(), this))
            {
            	MAServiceImpl.removeRNATriedAssistantsList (call.getGlobalCallID().toString());    	
            }
        }
    }
}
