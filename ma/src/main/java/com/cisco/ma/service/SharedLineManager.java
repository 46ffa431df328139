/*
 * Manager variant for shared lines that passes its line, call and status events on to its
 * configured assistants. Each notifyAssistant method walks getConfiguredAssistants and skips any
 * assistant not logged in, handing the event to the assistant's matching handle method or sending
 * it as a protocol message. The watch, filter and filter-mode notifications forward nothing and
 * only log an error. sendInitialSnapshot brings a newly available assistant up to date.
 * reconstruct restores fields from stored data and then forces filter and watch off, values that
 * initPhoneDisplay later copies into a SharedLinePhoneDisplayBuilder.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.MessageWaitingChangedEvent;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;

import java.util.Enumeration;
import java.util.Vector;

public class SharedLineManager extends Manager  
{
  public SharedLineManager(String userID, String name, String language, UserHandle userHandle, 
		      TargetDestination intercomTarget,
		      String intercomDN, String deviceName, 
		      String shortcutKeys, Vector mgrLineInfo,               
		      FilterList inclusiveFilterList, 
		      FilterList exclusiveFilterList,
		      TargetDestination divertTarget,
		      Vector configuredAssistantUserIDs,
		      String defaultAssistantUserID, boolean isMobileManager, int deviceType)   	  
  {
    super(userID, name, language, userHandle, intercomTarget, 
    				intercomDN, deviceName, shortcutKeys, 
    				mgrLineInfo, inclusiveFilterList, exclusiveFilterList, 
    				divertTarget, configuredAssistantUserIDs, defaultAssistantUserID, isMobileManager, deviceType);
  	
  	// Tags the supplied divert target with type 1 after the superclass has received it, as
  	// SharedLineAssistant does.
  	divertTarget.setTargetType(1);  	
  }
  
  public String toString()
  {
    return "[SharedLineManager:"+this.getUserID()+"]";
  }
  /**
   * Only traces; unlike the other handlers here it sends nothing to the assistant.
   */
  public void assistantUnavailableEvent(Assistant assistant)
  {
  	if(MAServiceImpl.trace.serviceDebugTraceEnabled())
  	{
  		MAServiceImpl.trace.serviceDebugTrace(this + " assistantUnavailableEvent() - for " + assistant);
  	}
  }
	

  public void reconstruct(String data) throws MAInconsistantDataException
  { 
	   
		if(MAServiceImpl.trace.dataDebugTraceEnabled())
			MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - Manager Fields in DB = " + data);
	    	
		// Superclass parsing runs first and may throw MAInconsistantDataException, in which case
		// the two flags below are not reset.
		super.reconstruct(data);
		
	    // Whatever the stored data held, filter and watch end up off, in line with the unsupported
	    // notifications below.
	    filterOn = false;
	    watchOn = false;
	}
  
  protected void notifyAssistantWatchStatusChanged() 
  {
		MAServiceImpl.trace.errorTrace(this + " notifyAssistantWatchStatusChanged() - assistant watch not supported for shared lines");
  }
  
  /**
   * Sends the current dndOn value as a DoNotDisturbStatusChangedEvent to each logged-in configured
   * assistant.
   */
  protected void notifyAssistantDNDStatusChanged() 
  {
  	Assistant asst;
    Enumeration mgrAsst = getConfiguredAssistants();
    while(mgrAsst.hasMoreElements()){
    	asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn()){
    		continue;
    	}
    	asst.handleMessage(new DoNotDisturbStatusChangedEvent(getUserID(), dndOn));    	
    }
  }
   
  protected void notifyAssistantFilterStatusChanged() 
  {
		MAServiceImpl.trace.errorTrace(this + " notifyAssistantFilterStatusChanged() - call filtering not supported for shared lines");
  }
  
  protected void notifyAssistantFilterModeStatusChanged()
  {
		MAServiceImpl.trace.errorTrace(this + " notifyAssistantFilterModeStatusChanged() - filter mode not supported for shared lines");
  }
  
  protected void notifyAssistantSACStatusChanged()
  {
  	Assistant asst;
    Enumeration mgrAsst = getConfiguredAssistants();
    while(mgrAsst.hasMoreElements())
    {	
  		asst = (Assistant)mgrAsst.nextElement();
  		if(!asst.isLoggedIn())
  		{
  	    	continue;
  	    }
  	    asst.handleMessage(new SACStatusChangedEvent(getUserID(), sacOn));    	
  	}
  }
  
  /**
   * Line and call events go straight to each logged-in assistant's matching handle method, in the
   * order getConfiguredAssistants returns them.
   */
  protected void notifyAssistantLineInService(ICCNLine line)
  {
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleLineInServiceManager(line);
    }
  }
  
  protected void notifyAssistantLineOutOfService(ICCNLine line) 
  {
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleLineOutOfServiceManager(line);
    }
  }
  
  protected void notifyAssistantNewCall(ICCNCall call, ICCNCallInfo callInfo) 
  {    
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleNewCallManager(call, callInfo);
    }
  }
  
  protected void notifyAssistantExistingCall(ICCNCall call, ICCNCallInfo callInfo)
  {
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleExistingCallManager(call, callInfo);
    }
  }
  
  /**
   * state is passed through unchanged; its meaning is left to the assistant.
   */
  protected void notifyAssistantCallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int state) 
  {
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleCallStateChangedManager(call, callInfo, state);
    }
  }
  
  protected void notifyAssistantCallPartyInfoChanged(ICCNCall call, String callingPartyNumber, String callingPartyName, String calledPartyNumber, String calledPartyName)
  {
    
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
	    {
	    	continue;
	    }
    	asst.handleCallPartyInfoChangedManager(call, callingPartyNumber, callingPartyName, calledPartyNumber, calledPartyName);
    }
  }
  
  protected void notifyAssistantCallPrivacyChanged(ICCNCall call)
  {
    Enumeration mgrAsst = getConfiguredAssistants();
    while (mgrAsst.hasMoreElements())
    {
    	Assistant asst = (Assistant)mgrAsst.nextElement();
    	if(!asst.isLoggedIn())
      	{
	    	continue;
	    }
    	asst.handleCallPrivacyChangedManager(call);
    }
  }
  
  /**
   * Besides the MWI event, each logged-in assistant's own phone display is refreshed.
   */
  protected void notifyAssistantMWIStatusChanged()
  {
  	Assistant asst;
    Enumeration mgrAsst = getConfiguredAssistants();
    while(mgrAsst.hasMoreElements()){
      	asst = (Assistant)mgrAsst.nextElement();
      	if(!asst.isLoggedIn()){
	      	continue;
	    }
      	asst.handleMessage(new MessageWaitingChangedEvent(getUserID(), mwiOn));
      	asst.updatePhoneDisplay();
    }
  }

  /**
   * Replaces any earlier builder in phoneDisplay with a fresh one loaded from the current flags;
   * asstAvail is true exactly when a selected assistant exists.
   */
  public void initPhoneDisplay()
  {
  	if(MAServiceImpl.trace.serviceDebugTraceEnabled())
  	{
  		MAServiceImpl.trace.serviceDebugTrace(this + " initPhoneDisplay() - Initializing phone display");
  	}
  	
    phoneDisplay = new SharedLinePhoneDisplayBuilder();
    phoneDisplay.setFilterOn(filterOn);
    phoneDisplay.setAsstAvail(selectedAssistant != null);
    phoneDisplay.setDNDOn(dndOn);
    phoneDisplay.setSACOn(sacOn);
    phoneDisplay.setWatchOn(watchOn);
  }

  
  public void clearPhoneDisplay()
  {
  	if(MAServiceImpl.trace.serviceDebugTraceEnabled())
	{
		MAServiceImpl.trace.serviceDebugTrace(
			this + " clearPhoneDisplay() - Clearing phone display for " + this);
	}

	// A separate builder only produces the clear object, so the stored phoneDisplay keeps its
	// state.
	PhoneDisplayBuilder pD = new SharedLinePhoneDisplayBuilder();  	
  	String phoneExecuteObject = pD.createPhoneClearDisplayObject();
  	
  	try
  	{
  		// Any exception from sending is logged and not rethrown, so the caller carries on.
  		SendDeviceDataObject(ctiOperationQueue, phoneExecuteObject);
  	}
  	catch(Exception e)
  	{
  		MAServiceImpl.trace.errorTrace(this +
  			" clearPhoneDisplay - Error sending clear XML/skinny message: " + 
  			e.getMessage());
		
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(e);
		}  		
  	}
  }
  
  
  
  /**
   * Message order is login true, then SAC and DND states, then existing calls and in-service
   * status for each open manager line, then MWI if on. An assistant not in configuredAssistants
   * gets login false instead.
   */
  public void sendInitialSnapshot(Assistant assistant)
  {
  	  if(configuredAssistants.contains(assistant))
	  {  
	    assistant.handleMessage(new LoginStatusChangedEvent(getUserID(), true));
	    
	    assistant.handleMessage(new SACStatusChangedEvent(getUserID(), getSacOn()));
	    assistant.handleMessage(new DoNotDisturbStatusChangedEvent(getUserID(), getDndOn()));
		
		 
		try
		{    
			// A CCNException anywhere in the device walk skips the rest, MWI included, and is
			// traced only with service debug trace on; login, SAC and DND have already been sent
			// by then.
			ICCNDevice device = ctiProvider.getDevice(getDeviceName());
			Enumeration lines = device.EnumerateLines();
	      
	        while (lines.hasMoreElements())
	        {
	            ICCNLine line = (ICCNLine)lines.nextElement();
	            // Only lines the manager owns are reported, and closed ones are skipped, so their
	            // calls and in-service state are not sent.
	            if (managerLines.isMgrLine(line.getName()))
	            {
	            	if (line.isOpen())
	                {
	                    Enumeration calls = line.EnumerateCalls();
	                    ICCNCall call;
	                    while (calls.hasMoreElements())
	                    {
	                        call = (ICCNCall)calls.nextElement();
	                        assistant.handleExistingCallManager(call, call.getInfo());
	                    }
	                    
	                    // The in-service flag comes from the manager's own line record, not from
	                    // the CTI line.
	                    Manager.MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());	                    
	                    if(mgrLine.getInService())
	                    {
			                    assistant.handleMessage(new LineInServiceEvent(getDeviceName(), line.getName()));
	                    }
	                    
	                } 
	            }  
	        }
	        
	        // Sent only when on, so the snapshot carries no MWI message for the off state.
	        if(mwiOn)
		    {
		    	assistant.handleMessage(new MessageWaitingChangedEvent(getUserID(), mwiOn));
		    }
		}
		catch(CCNException e)
		{
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
			{
				MAServiceImpl.trace.serviceDebugTrace(this + 
					" sendInitialSnapshot() - unable to notify " + 
					this +
					" of existing calls on the manager's line -- Exception " + 
					e);
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
		}
	  }
	  else
	  {
	  	MAServiceImpl.trace.errorTrace(this + " sendInitialSnapshot() - " + 
	  		assistant + 
			" is not a configured assistant");
	    
	  	assistant.handleMessage(new LoginStatusChangedEvent(getUserID(), false));
	  }
  }
  
   
}
