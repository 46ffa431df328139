/*
 * Assistant variant for shared lines: it tags its divert target with type 1 and, when its
 * availability changes, keeps the service-wide counters in MAServiceImpl in step and informs each
 * manager returned by getManagers. Two flags govern this, isAvailable and isPhoneAvailable.
 * Turning either flag off raises assistantUnavailableEvent on every manager, while turning one on
 * asks a logged-in SharedLineManager for an initial snapshot only when the other flag is already
 * on.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.ma.dirdata.TargetDestination;

import java.util.Enumeration;
import java.util.Vector;

public class SharedLineAssistant extends Assistant  {

  public SharedLineAssistant(String userID, String name, String language, 
      UserHandle userHandle, TargetDestination intercomTarget, TargetDestination divertTarget, 
      String intercomDN, String deviceName, 
      String shortcutKeys, Vector asstLineInfo, String primaryDN, String settingsData)
  {
    super(userID, name, language, userHandle, intercomTarget,
          divertTarget, intercomDN, deviceName, shortcutKeys, asstLineInfo, primaryDN, settingsData);
    
    // The divert target object passed in is tagged with target type 1 after the superclass has
    // received it; SharedLineManager does the same for managers.
    divertTarget.setTargetType(1);
  }

  
  public String toString()
  { 
    return "[SharedLineAssistant:"+this.getUserID()+"]";
  }
  
 
  
  
  
  /**
   * Counters change only on a real transition: calling with true twice raises
   * numOfActiveAssistants and numOfCurrentSessions once, so repeated calls keep them balanced. The
   * updates lock MAServiceImpl.class because the counters are shared static fields.
   */
  public synchronized void setIsAvailable(boolean isAvailable)
  {
  	if(isAvailable)
  	{
  		if (this.isAvailable == false)
  		{
			synchronized (MAServiceImpl.class) {
			MAServiceImpl.numOfActiveAssistants++;
			MAServiceImpl.numOfCurrentSessions++;
			}
  		}
  	} else {
  		if (this.isAvailable == true)
  		{
			synchronized (MAServiceImpl.class) {
			MAServiceImpl.numOfActiveAssistants--;
			MAServiceImpl.numOfCurrentSessions--;
			}
  		}
  	}
  	
  	// The field is written before managers are told, so a manager reading this assistant during
  	// the callback sees the new value.
  	this.isAvailable = isAvailable;

  	
  	Enumeration managers = getManagers();
  	
  	while(managers.hasMoreElements())
  	{
  		Manager manager = (Manager)managers.nextElement();
  		
  		if (!isAvailable)
  		{
  			manager.assistantUnavailableEvent(this);
  			
  			// After the unavailable event, the manager's selected assistant, which may be another
  			// one, refreshes its phone display.
  			Assistant asst = manager.getSelectedAssistant();
  			if(asst != null) {
  				asst.updatePhoneDisplay();
  			}
  		}
  		else if(manager.isLoggedIn() && isPhoneAvailable && manager instanceof SharedLineManager)
  		{
  			SharedLineManager sharedManager = (SharedLineManager)manager;
  			sharedManager.sendInitialSnapshot(this);
  		}
  		
  	}

  	if(MAServiceImpl.trace.serviceDebugTraceEnabled())
  	{
  		MAServiceImpl.trace.serviceDebugTrace(
  			this + " setIsAvailable() - set isAvailable=" + 
			isAvailable);
  	}
  }
  
  /**
   * Unlike setIsAvailable, this changes no counters and refreshes no phone display; it only
   * records the flag and notifies managers.
   */
  public void setIsPhoneAvailable(boolean isPhoneAvailable)
  {
  	this.isPhoneAvailable = isPhoneAvailable;
  	
  	Enumeration managers = getManagers();
  	
  	while(managers.hasMoreElements())
  	{
  		Manager manager = (Manager)managers.nextElement();
  		
  		if(!isPhoneAvailable)
  		{
  			manager.assistantUnavailableEvent(this);
  		}
  		else if(manager.isLoggedIn() && isAvailable && manager instanceof SharedLineManager)
  		{
  			SharedLineManager sharedManager = (SharedLineManager)manager;
  			sharedManager.sendInitialSnapshot(this);
  		}
  	}
	
	if(MAServiceImpl.trace.serviceDebugTraceEnabled())
	{
		MAServiceImpl.trace.serviceDebugTrace(
			this + " setIsPhoneAvailable() - set isPhoneAvailable=" + isPhoneAvailable);
	}
  }

  

    
  
}
