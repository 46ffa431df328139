/*
 * Builds the XML objects an IP phone is sent for an assistant service: a status object (text, call
 * timer and icon bitmap), execute objects that make the phone fetch a servlet URL or reset its app
 * status, and icon-menu pages listing managers and their calls. Subclasses supply only the status
 * text and icon data, through generateTextVal and generateIconData. passCallEvent records
 * assistant call events in existingCalls and copies the chosen call into dInfo; genTimerVal reads
 * dInfo and the watch flag to set the status timer. The page builders reuse instance fields
 * between calls, and every builder pads its XML with spaces until the length is 3 modulo 4.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.XMLParser.XMLElement;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;

import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public abstract class PhoneDisplayBuilder{

    private static final String DISPLAY_TAG="CiscoIPPhoneStatus";
    private static final String TEXT_TAG="Text";
    private static final String TIMER_TAG="Timer";
    private static final String LOC_X_TAG="LocationX";
    private static final String LOC_Y_TAG="LocationY";
    private static final String WIDTH_TAG="Width";
    private static final String HEIGHT_TAG="Height";
    private static final String DEPTH_TAG="Depth";
    private static final String DATA_TAG="Data";
    /**
     * Prefix and suffix around a server address, which together form the servlet URL used by the
     * execute object, the menu rows and genURI.
     */
    private static final String URI_HEADER="http://";
    private static final String URI_FOOTER="/ma/servlet/MAService";
    private static final String EXECUTE_TAG="CiscoIPPhoneExecute";
    private static final String EXECUTE_ITEM_TAG="ExecuteItem";
    private static final String URL_TAG="URL";
    private static final String PRIORITY="Priority";
    /**
     * Sent by createPhoneClearDisplayObject as the execute item's URL instead of an http URL.
     */
    private static final String CLEAR_DISPLAY_URI="Init:AppStatus";

    private static final String TIMER_OFF="0";
    private static final String DEFAULT_LOC_X="0";
    private static final String DEFAULT_LOC_Y="0";
    private static final String DEFAULT_WIDTH="64";
    private static final String DEFAULT_HEIGHT="16";
    private static final String DEFAULT_DEPTH="2";

    /**
     * Call states accepted by passCallEvent; genTimerVal counts time only in CALL_CONNECTED.
     */
    public static final int CALL_IDLE=0;
    public static final int CALL_ALERTING=1;
    public static final int CALL_CONNECTED=2;

    protected static final String ASST_ALERTING_STRING_LBL="lblCallFrom";
    protected static final String ASST_CONNECTED_STRING_LBL="lblConnected";
    protected static final String DEFAULT_ALERT_STRING="Call From";

    protected static final String ASST_WATCH_STRING_LBL="asstWatchHeading";

    protected static final String OFF_LBL="lblOff";
    protected static final String DEFAULT_WATCH_OFF_STRING="Assistant Watch- Off";
    protected static final String ON_LBL="lblOn";
    protected static final String DEFAULT_WATCH_ON_STRING="Assistant Watch- On";

    protected static final String FILTERING_DOWN_STRING_LBL="lblFilteringDown";

    protected static final String PRIVATE_STRING_LBL="lblPrivate";
    protected static final String DEFAULT_PRIVATE_STRING="Private";
    protected static final String UNKNOWN_NUMBER_STRING_LBL="lblUnknownNumber";
    protected static final String DEFAULT_UNKNOWN_NUMBER_STRING="Unknown Number";
    
    protected static final String CONFERENCE_LBL="lblConference";
    protected static final String DEFAULT_CONFERENCE_STRING="Conference";

    protected static final int NUM_ICONS=4; // number of icons used in status
                                            // object
    protected static final int ICON_ROWS=16; // number of rows in an icon
    protected static final int ICON_COLS=16; // number of columns in an icon

    // icons

    protected static final String FILTER_ON="0000000000F41F00402FF801D0328C07B0FFFF0E3433CC1CECFFFF3B0C33CC300C33CC30ECFFFF3B3433CC1CB0FFFF0ED0328C07402FF80100F41F0000000000";
    protected static final String FILTER_OFF="0000000000F41F00402FF801D0028007B000000E3400001C2C0000380C0000300C0000302C0000383400001CB000000ED0028007402FF80100F41F0000000000";
    protected static final String ASST_AVAILABLE="000000000000000000FC3F00005FF5000057D500C057D503C06FD50300F7D600005C350000F00F00005C35000057D500C0555503C0555503C055550300000000";
    protected static final String ASST_UNAVAILABLE="00FD7F00D007D00774F04F1F1C5CF5370D57F9710757FED00397EFC003E7DBC003FC36C003FD0FC0476F35D0DD5BD570FC565537F455551FD057D50700FD7F00";
    protected static final String DND_ON="00FD7F00D007D00774C0431F1CF0DF370DACFE7107AC7FD003EBFFC003FBEFC003FFEBC0C3FFAAC3F7BFAADEFDFFFF7FFCC10334F401001DD007D00700FD7F00";
    protected static final String DND_OFF="000000000000000000C0030000F00F0000AC3A0000AC3A0000ABEA0000ABEA0000ABEA00C0AAAA03B0AAAA0EF0FFFF0F00C00300000000000000000000000000";
    protected static final String SAC_ON="000000000000030070000300D001030040070300001D03000074030000D0030000740300001D03004C07D37FDC0133CF7C00C335FC03C3350000C33F00000000";
    protected static final String SAC_OFF="000000000000000070000000D001000040070000001D000000740C0000D00D0000400F0000F00F000000D07F000030CF0000C0350000C0350000C03F00000000";

    protected static final String BLANK="00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    protected static final String IDLE="00000000000000000000000080FFFF027000000C58F96F005C03C001FC02800F00F80C000003C000";
    protected static final String BUSY="003E0000C0300000203400033035C003303D70FF30035CD5300370FF3003C0033003000F303DFC37";
    protected static final String HELD="003E0000C030F0032034B0033035B003303DBF3F3003AC0E3003B0033003C00030030000303D0000";
    protected static final String RING="003E0000C030C0002034F00330355809303D5C0D30035625300357353083559530C3FFFF303DF003";
    protected static final String OFFHOOK="003E0000C03000002034000030350000303D000030030000300300003003000030030000303D0000";
    protected static final String UNKNOWN="003E0000C0300000203400003035F00F303DFC3F30033C3C3003003F3003C00F3003C003303DC003";

    // Tag-names for IconMenu object
    protected static final String ICON_MENU="CiscoIPPhoneIconMenu";
    protected static final String Title="Title";
    protected static final String Prompt="Prompt";
    protected static final String MenuItem="MenuItem";
    protected static final String Name="Name";
    protected static final String IconIndex="IconIndex";
    protected static final String URL="URL";
    protected static final String IconItem="IconItem";
    protected static final String Index="Index";
    protected static final String Height="Height";
    protected static final String Depth="Depth";
    protected static final String Data="Data";
    protected static final String SoftKeyItem="SoftKeyItem";
    protected static final String Position="Position";

    /**
     * Filled by createMgrStatusPage when sorting is required: key is an Integer call leg ID, value
     * is the finished menu row, so two calls with the same leg ID keep only the later row.
     */
    protected Hashtable calls=new Hashtable(10); // list of call leg IDs and
                                                    // Manager XML elements for
                                                    // sorting
    protected Vector mgrStateChangeList=new Vector(10, 10);
    /**
     * Rows for managers with no call whose icon index is "1"; added last when sorting.
     */
    protected Vector idleStateList=new Vector(10, 10);
    protected Vector secondaryMgrList=new Vector(10, 10);

    // Max title length
    protected static final int maxTitleLength=25;
    
   
    /**
     * Caller name, start time and called assistant for one call; used both as values in
     * existingCalls and as the single shared dInfo record.
     */
    final class AssistantWatchDisplayInfo{
        public String callerName;
        public Date callStartTime;
        public Assistant calledAssistant;

        AssistantWatchDisplayInfo(String name, Date startTime, Assistant assistant){
            callerName=name;
            callStartTime=startTime;
            calledAssistant=assistant;
        }
    }
    
    /**
     * Maps each connected CCNCallID to its AssistantWatchDisplayInfo, so the start time survives
     * repeated CONNECTED events and another call can become current when one goes idle.
     */
    private Hashtable existingCalls=new Hashtable(); // store call info for each callid 
    public boolean isCallListEmpty(){
    	// The list counts as empty when the table is null or has no entries; the trace is written
    	// only in that case.
    	if(existingCalls!=null && !existingCalls.isEmpty())
		  {
    		return false;
		  }
    	MAServiceImpl.trace.serviceDebugTrace("Existing Call List is empty");
    	return true;
    }
    /**
     * True only if the table has entries and one of them has this call ID as key; an empty table
     * short-circuits to false.
     */
    public boolean isExistingCall(CCNCallID callId){
    	if(existingCalls!=null && !existingCalls.isEmpty())
		  {
    		if (existingCalls.containsKey(callId)){
	    		MAServiceImpl.trace.serviceDebugTrace("Call is present");
	    		return true;
    		}
    		return false;
		  }
    	MAServiceImpl.trace.serviceDebugTrace("Existing Call List is empty");
		return false;
    }
    /**
     * Set by passCallEvent on ALERTING and CONNECTED, and replaced by another remaining call when
     * the current one goes idle.
     */
    private CCNCallID currentCallID=null; // current call
    protected int currentCallStatus=CALL_IDLE;
    /**
     * Starts with an empty name and null start time and assistant; its fields are overwritten in
     * place, never replaced, so references to dInfo stay valid.
     */
    protected AssistantWatchDisplayInfo dInfo=new AssistantWatchDisplayInfo("",null,null);

    protected boolean filterOn=false;
    protected boolean asstAvail=false;
    protected boolean dndOn=false;
    protected boolean sacOn=false;
    protected boolean watchOn=false;
    /**
     * Computed once when the instance is created, from the local host address, and can be replaced
     * through setServletURI.
     */
    private String servletURI=genURI();
    /**
     * Copies the fields rather than storing awdi, so later startTimer or stopTimer calls change
     * dInfo but not the entry kept in existingCalls.
     */
    private void setAWDisplayInfo(AssistantWatchDisplayInfo awdi){
        dInfo.callerName=awdi.callerName;
        dInfo.callStartTime=awdi.callStartTime;
        dInfo.calledAssistant=awdi.calledAssistant;
    }
    /**
     * Used for ringing calls: the start time is cleared so no timer runs until the call connects.
     */
    private void setAWDisplayInfoNoDate(String callerName,Assistant calledAssistant){
        dInfo.callerName=callerName;
        dInfo.callStartTime=null;
        dInfo.calledAssistant=calledAssistant;
    }
    private void clearAWDisplayInfo(){
        dInfo.callerName="";
        dInfo.callStartTime=null;
        dInfo.calledAssistant=null;
    }
    private void setCallStatus(int state){
        currentCallStatus=state;
    }
    private void setCallID(CCNCallID callID){
        currentCallID=callID;
    }
    public CCNCallID getCurrentCallID(){
        return currentCallID;
    }
    public Assistant getCurrentCalledAssistant(){
        return dInfo.calledAssistant;
    }
    /**
     * Updates the current-call record from one event; the trace line reads callID fields, so it
     * runs only when debug tracing is on.
     */
    public void passCallEvent(Assistant calledAssistant,int state,String name,CCNCallID callID){
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()){
            MAServiceImpl.trace.serviceDebugTrace("PhoneDisplay got assistant call event: assistant"+
                calledAssistant+
                " state:"+
                state+
                " name:"+
                name+
                " callID:"+
								     callID.callManagerID+callID.callLegID);
        }

        // A ringing call becomes current at once, with no entry added to existingCalls until it
        // connects.
        if (state==CALL_ALERTING){
            setAWDisplayInfoNoDate(name,calledAssistant);
            setCallStatus(state);
            setCallID(callID);
        }
        if (state==CALL_CONNECTED){
            setCallStatus(state);
            setCallID(callID);
            AssistantWatchDisplayInfo c;
            // The first CONNECTED event for a call stores a new record with the time now; later
            // ones reuse that record and only update the name, so the timer keeps counting from
            // the first connect.
            if(existingCalls.containsKey(callID)) { // list of calls and their start times and caller names
            	c=(AssistantWatchDisplayInfo)existingCalls.get(callID);
            	c.callerName=name;
            } else {
            	Date d=new Date();
                c=new AssistantWatchDisplayInfo(name,d,calledAssistant);
                existingCalls.put(callID,c);
            }
            setAWDisplayInfo(c);
            } 

            // An idle event for the current call clears the display; an idle event for any other
            // call only removes that call from existingCalls.
            if(state==CALL_IDLE) {
            	if (currentCallID!=null && currentCallID.equals(callID)) {
            			clearAWDisplayInfo();
            			setCallStatus(state);
            			if (existingCalls.containsKey(callID)) {
            				existingCalls.remove(callID);
            			}
            			// Any remaining call is made current and marked CONNECTED; which one
            			// depends on Hashtable key order, not on start time.
            			if (!existingCalls.isEmpty()) {	 //At Least one more exisitng call is present
            				Enumeration allCurrentCalls=existingCalls.keys(); // take any remaining call as current
            				CCNCallID aCallID=(CCNCallID)allCurrentCalls.nextElement(); 
            				AssistantWatchDisplayInfo c2=(AssistantWatchDisplayInfo) existingCalls.get(aCallID);
            				setCallStatus(CALL_CONNECTED);
            				setCallID(aCallID);
            				setAWDisplayInfo(c2);
            			}
            	
            			
            	}
            	else if (!existingCalls.isEmpty())
            	 {
    				Enumeration allCurrentCalls=existingCalls.keys();
    				while(allCurrentCalls.hasMoreElements()){
    					CCNCallID aCallID=(CCNCallID)allCurrentCalls.nextElement();
    					if (aCallID.equals(callID)){
    						existingCalls.remove(aCallID);
    					} 
    				}
    				return;
    				}
            }
            
        }
    
    public void setFilterOn(boolean fo){
        filterOn=fo;
    }
    public void setAsstAvail(boolean aa){
        asstAvail=aa;
    }
    public void setDNDOn(boolean dnd){
        dndOn=dnd;
    }
    public void setSACOn(boolean sac){
        sacOn=sac;
    }
    public void setWatchOn(boolean watch){
        watchOn=watch;
    }
    public void setServletURI(String sURI){
        servletURI=sURI;
    }
    /**
     * Restarts the count only in dInfo; the start time stored in existingCalls for the call is
     * unchanged.
     */
    public void startTimer(){
        dInfo.callStartTime=new Date();
    }
    public void stopTimer(){
        dInfo.callStartTime=null;
    }
    abstract String generateTextVal(Hashtable dict);

    public String genTextVal(Hashtable externalDict){
        return generateTextVal(externalDict);
    }

    /**
     * Returns elapsed whole seconds since the call start while watch is on and a call is
     * connected, otherwise TIMER_OFF; a missing start time is set to now first, so the first value
     * is 1.
     */
    public String genTimerVal(){
        // only use timer if we have a call up and watch it turned on
        String timer;
        if (watchOn&&(currentCallStatus==CALL_CONNECTED)){
            if (dInfo.callStartTime==null)
                startTimer();

            Date curtime=new Date();
            // Example: a start 2500 ms ago gives 2500/1000 = 2 seconds; a start 400 ms ago gives
            // 0, which is then raised to 1.
            long timediffmillis=curtime.getTime()-dInfo.callStartTime.getTime();
            // convert to seconds, at least 1
            long secs=timediffmillis/1000;
            if (secs<1)
                secs=1;
            timer=Long.toString(secs);

        }else{
            // stop timer if no call up, or watch turned off
            timer=TIMER_OFF;
        }

        return timer;
    }

    /**
     * Fixed width of the status-object bitmap, sent as the Width element by
     * createPhoneStatusObject.
     */
    public int getIconWidth(){
        return 76;
    }
    
    public int getIconHeight(){
        return (ICON_ROWS);
    }

    abstract String generateIconData();

    public String genIconData(){
        return generateIconData();
    }

    /**
     * Builds an execute object whose single item, at priority 0, makes the phone request the
     * doPhoneDisplayUpdate command for this user from the local server address.
     */
    public String executeAssistantObject(String uid)
    {
	String ipmaServer = MAData.getLocalMAServerIP();
	StringBuffer url = new StringBuffer().append(URI_HEADER);
	// The ampersand is written as the entity text "&amp;" in the string itself.
	url.append(ipmaServer).append(URI_FOOTER).append("?cmd=doPhoneDisplayUpdate&amp;uid=");
	url.append(uid);
			
	XMLElement executeObj=new XMLElement(EXECUTE_TAG);
	XMLElement itemObj=new XMLElement(EXECUTE_ITEM_TAG);
	
 	itemObj.addAttribute(PRIORITY,"0");
 	itemObj.addAttribute(URL_TAG,url.toString());
	executeObj.addSubElement(itemObj);
    String out = executeObj.genXML();

    // pad the message until its length modulo 4 is 3
    while ((out.length()%4) !=3){
    	out+=" ";
    }
	return out;
    }

 	/**
 	 * Wraps one icon bitmap in an IconItem with the given index, a fixed height of 10, width 16
 	 * and the default depth; menu rows refer to it through that index.
 	 */
 	protected XMLElement addIcon(String IconData, String Ix)
	{
			
		XMLElement IconItemObj=new XMLElement(IconItem);
 		
		XMLElement IndexObj=new XMLElement(Index,Ix);
		XMLElement HeightObj=new XMLElement(Height,"10");
		XMLElement WidthObj=new XMLElement(WIDTH_TAG,"16");
		XMLElement DepthObj=new XMLElement(Depth,DEFAULT_DEPTH);
		XMLElement DataObj=new XMLElement(Data,IconData);
        IconItemObj.addSubElement(IndexObj);
		IconItemObj.addSubElement(HeightObj);
		IconItemObj.addSubElement(WidthObj);
		IconItemObj.addSubElement(DepthObj);
		IconItemObj.addSubElement(DataObj);
		return IconItemObj;
	}
	
	/**
	 * Menu row with an icon: IconIndex must match an index passed to addIcon on the same menu for
	 * the icon to refer to a bitmap.
	 */
	protected XMLElement addManager(String mangerName, String mgrURL, String Index)
	{
		XMLElement managerItemObj=new XMLElement(MenuItem);
		
		XMLElement IconIndexObj=new XMLElement(IconIndex, Index);
		XMLElement NameObj=new XMLElement(Name,mangerName);
		XMLElement URLObj=new XMLElement(URL,mgrURL);
		managerItemObj.addSubElement(IconIndexObj);
		managerItemObj.addSubElement(NameObj);
		managerItemObj.addSubElement(URLObj);
		
		return managerItemObj;
	}
	/**
	 * Menu row without an icon index, used by the offline page.
	 */
	protected XMLElement addManager(String mangerName, String mgrURL)
	{
		XMLElement managerItemObj=new XMLElement(MenuItem);	
		XMLElement NameObj=new XMLElement(Name,mangerName);
		XMLElement URLObj=new XMLElement(URL,mgrURL);
		managerItemObj.addSubElement(NameObj);
		managerItemObj.addSubElement(URLObj);		
		return managerItemObj;
	}
	
	protected XMLElement addAssistant(String name, String mgrURL)
	{
		XMLElement managerItemObj=new XMLElement(MenuItem);	
		XMLElement NameObj=new XMLElement(Name,name);
		XMLElement URLObj=new XMLElement(URL,mgrURL);
		managerItemObj.addSubElement(NameObj);
		managerItemObj.addSubElement(URLObj);		
		return managerItemObj;
	}
	

    /**
     * Soft key with its label, the URL or query action it triggers, and its position on the phone.
     */
    protected XMLElement addSoftKey(String Name, String Url, String position)
    {
	XMLElement SoftKeyItemObj=new XMLElement(SoftKeyItem);	
	XMLElement nameObj = new XMLElement(PhoneDisplayBuilder.Name,Name);
	XMLElement UrlObj = new XMLElement(URL,Url);
	XMLElement positionObj = new XMLElement(Position,position);
	SoftKeyItemObj.addSubElement(nameObj);
	SoftKeyItemObj.addSubElement(UrlObj);
	SoftKeyItemObj.addSubElement(positionObj);
	return	SoftKeyItemObj;
    }
    /**
     * Returns true as soon as one call in the map has this assistant line as its called party,
     * compared ignoring case; null calls are skipped and a failing call is logged and skipped
     * rather than ending the search.
     */
    public boolean isThisCalledParty(CallMap cmap, String asstLineNumber)
    {
	 for (Enumeration e = cmap.callIDS(); e.hasMoreElements();){	
                            try{	
				String callid=(String)e.nextElement();
				ICCNCall icall=cmap.getCall(callid);
				if(icall==null)
								 continue;
				ICCNCallInfo icinfo=icall.getInfo();
				if (!icinfo.getCalledParty().equalsIgnoreCase(asstLineNumber))
                            continue;
				else
				 return true;
										
			       }	
				catch(Exception ex){MAServiceImpl.trace.serviceDebugTrace("Exception while getting CallState");}
			    }
	return false;
    }
    
    /**
     * Builds the offline manager menu: a fixed title, a prompt that changes when updates are
     * stopped or the assistant is unavailable, one row per assistant line that has a manager, and
     * two soft keys.
     */
    public String createOffLinePage(Assistant asst)
		{
		String primaryServerIP=MAData.getLocalMAServerIP();
		
		XMLElement menuObj=new XMLElement(ICON_MENU);
			
		XMLElement titleObj=new XMLElement(Title,"Managers   Asst:OffLine");
		XMLElement promptObj=new XMLElement(Prompt,"Manager Status Page");
		if (asst.isUpdtStopped() || !asst.isAvailable){
			promptObj=new XMLElement(Prompt,"Real Time Updates are stopped!");
		}
		menuObj.addSubElement(titleObj);
		menuObj.addSubElement(promptObj);
		
		// Lines that have no AsstLine entry, or whose line has no manager, produce no row.
		String[] asstLines = asst.getAsstLineNumbers();
		asst.getPrimaryDN();
		
		for (int i = 0; i < asstLines.length; i++)
		{
			String asstLineNumber = asstLines[i];
			
			Assistant.AsstLine asstLine = asst.getAsstLine(asstLineNumber);
			
			if(asstLine !=null){
			
			String uid= asst.getUserID(); // Assistant ID
			Manager manager =  asstLine.getManager();
			String asstProxyLine;
			if (manager != null)
			{
				asstProxyLine = asstLineNumber;
				
				String managerID= manager.getUserID();
				String managerName = manager.getName();
				manager.getDeviceName();
				manager.getIntercomDN();
				
				String managerLineNumber = asstLine.getMgrLine();
                MAServiceImpl.trace.serviceDebugTrace("Manager information to be passed : managerID "+
								   managerID+" managerName:"+managerName+" managerLineNumber: "+ managerLineNumber +" asstProxyLine "+asstProxyLine);
								
				// The row label is the manager name, two spaces, then the assistant line number.
				managerName += "  " + asstProxyLine;
				StringBuffer url = new StringBuffer().append(URI_HEADER);
				// Row URL carries the assistant user ID as uid and the manager user ID as mid for
				// the handleAction command.
				url.append(primaryServerIP).append(URI_FOOTER).append("?cmd=handleAction&amp;uid=");
				url.append(uid).append("&amp;mid=").append(managerID);

				menuObj.addSubElement(addManager(managerName,url.toString()));
				
				MAServiceImpl.trace.serviceDebugTrace("managerName before addititon " + managerName);
			}			
		}
		}
		menuObj.addSubElement(addSoftKey("GoOnLine", "QueryStringParam:action=GoOffLine", "1"));		
		menuObj.addSubElement(addSoftKey("Exit","Init:Services","3"));
        String out=menuObj.genXML();

        // pad the message until its length modulo 4 is 3

        while((out.length()%4)!=3){
            out+=" ";
        }
        return out;
	
	} 
	
   /**
    * Copies the Integer keys of calls into a TreeSet, giving them in ascending numeric order;
    * createMgrStatusPage walks the result backwards to list the highest leg ID first.
    */
   public Vector sortCallList(){   	
		Enumeration e=calls.keys();
		TreeSet sortedKeys = new TreeSet();
		while (e.hasMoreElements()){
			sortedKeys.add((Integer)e.nextElement());
		}
		Iterator it = sortedKeys.iterator();
		Vector sortedList = new Vector(sortedKeys.size());
		while (it.hasNext()) {
			 sortedList.add((Integer)it.next());
		}
		return sortedList;
   } 
  
 /**
  * Builds the online manager status menu: title, prompt, one row per call to an assistant line or
  * one row per manager with no call, then six icon bitmaps and eight soft keys; any exception
  * drops the whole page and null is returned.
  */
 public String createMgrStatusPage(Assistant asst, boolean message, Hashtable dict)
	{
    	 try{
 		MAServiceImpl.trace.serviceDebugTrace(" createMgrStatusPage Enetered");
 		// These collections are instance fields, so they are emptied first or rows from an earlier
 		// page would be added again.
 		calls.clear();
 		mgrStateChangeList.clear();
 		idleStateList.clear();
 		String primaryServerIP=MAData.getLocalMAServerIP();
		
 		XMLElement menuObj=new XMLElement(ICON_MENU);
 			
 		
 			String title = asst.getName() + " " + (String)dict.get("lblAsstStatusOnLine"); 
 			// When name plus label is too long, the name is cut so the title is exactly
 			// maxTitleLength. Example: label "OnLine" (6 chars) and a 30-char name give i = 25 - 6
 			// - 1 = 18, so 18 + 1 + 6 = 25 characters.
 			if (title.length() > maxTitleLength) {
 				int i = maxTitleLength - ((String)dict.get("lblAsstStatusOnLine")).length() - 1;
 				title = asst.getName().substring(0,i) + " " + (String)dict.get("lblAsstStatusOnLine");
 			}
 			XMLElement titleObj=new XMLElement(Title,title);
 		
 		
     	   String locale = asst.getLanguage(1);

 		XMLElement promptObj;
 		// Prompt priority: updates-stopped text first, then the inactive-key message when message
 		// is true, else the normal page heading.
 		if (asst.isUpdtStopped()){
 			String prompt = (String)dict.get("updtStopped");
 			// A prompt over 30 characters is cut to its first 29, so a 35-character text becomes
 			// 29 characters.
 			if (prompt.length() > 30)
 			{
 				prompt = prompt.substring(0,29);
 			}	
 			promptObj=new XMLElement(Prompt,prompt);
 		}
 		else if (message){
 			String prompt = (String)dict.get("lblThatKeyNotActive");
 			if (prompt.length() > 30)
 			{
 				prompt = prompt.substring(0,29);
 			}	
 			promptObj=new XMLElement(Prompt,prompt);
 		}
 		else{
 			String prompt = (String)dict.get("lblMgrStatusPage");
 			if (prompt.length() > 30)
 			{
 				prompt = prompt.substring(0,29);
 			}	
 			promptObj=new XMLElement(Prompt,prompt);
 		}
 		menuObj.addSubElement(titleObj);
 		menuObj.addSubElement(promptObj);
 		
 		String[] asstLines = asst.getAsstLineNumbers();
 		asst.getPrimaryDN();
 		String asstDeviceName = asst.getDeviceName();
 		
 		// Adding the manager names and line #'s to be sent
 		// via the iconmenu template
 		for (int i = 0; i < asstLines.length; i++)
 		{
 			String asstLineNumber = asstLines[i];
 			
 			Assistant.AsstLine asstLine =  asst.getAsstLine(asstLineNumber);
 			
 			if (asstLine!=null){
 			
 			String uid= asst.getUserID(); // Assistant ID
 			Manager manager =  asstLine.getManager();
 			
 			if (manager != null && manager.getSelectedAssistant()!=null)
 				MAServiceImpl.trace.serviceDebugTrace(" Selected assistant "+
 												   manager.getSelectedAssistant().getUserID());
 			
 			// A manager whose selected assistant is someone else is skipped: this assistant is
 			// only a secondary one for that manager and gets no row.
 			if (manager != null && manager.getSelectedAssistant()!=null && 
 				!manager.getSelectedAssistant().getUserID().equalsIgnoreCase(uid))
 			{
 				MAServiceImpl.trace.serviceDebugTrace(" Secondary Assistant "+uid+
 												   "to a Manager " + manager.getUserID());
 			}
 			else
 			if (manager != null)
 			{
 				String asstProxyLine = asstLineNumber;
 								
 				String managerID= manager.getUserID();
 				String managerName = manager.getName();
 				manager.getDeviceName();
 				manager.getIntercomDN();
 								
 				
 				String managerLineNumber = asstLine.getMgrLine();   
 				
 				String uniquecallid = null;
 				String callingParty = null;
 				
 				// Defaults used until a matching call is read from the call map.
 				int callState = 1;
 				int call_legID=0;
 				int mgrCallState = manager.getCallState();
 			        StringBuffer phoneDisplay=null;
 				// default icon
 				String indexIcon = "1";
 				
 				// Maps the manager's call state to the icon index of a bitmap added at the end: 0
 				// uses index 6 (UNKNOWN), 1 uses 1 (IDLE), 2 and 6 use 4 (RING), 4 and 5 use 5
 				// (OFFHOOK), 10 uses 3 (HELD), and 7 or any other state uses 2 (BUSY).
 				switch (mgrCallState){
 				case 0:
 					indexIcon = "6";
 					break;
 				case 1:
 					indexIcon ="1";
 					break;
 				case 2:
 				case 6:
 				indexIcon = "4";
 				break;
 				case 4:
 				case 5:
 				indexIcon = "5";
 				break;
 				case 7:
 				indexIcon = "2";
 				break;
 				case 10:
 				indexIcon = "3";
 				break;
 				default:
 				 indexIcon = "2";
 			  }	
 				
 				MAServiceImpl.trace.serviceDebugTrace("Manager information to be passed : managerID "+
 										 		managerID+" managerName:"+managerName+" managerLineNumber: "+ managerLineNumber +
 										 		" asstProxyLine "+asstProxyLine+ "mgrCallState:  "+mgrCallState);
 							    							 							    
 				managerName += "  " + asstProxyLine;
 				MAServiceImpl.trace.serviceDebugTrace(" managerName " + managerName);
 				// When message waiting is on, " MWI" goes into the base label of every row for
 				// this manager.
 				if (manager.mwiOn) {
 					managerName += " MWI";	
 					MAServiceImpl.trace.serviceDebugTrace(" MWI active for manager "+ managerName);			
 				}
 				
 				CallMap cmap = asst.getCallMap();
 				// Rows per call are made only when at least one call in the map is addressed to
 				// this line; otherwise a single manager row is made.
 				if (cmap != null && !cmap.isEmpty() && isThisCalledParty(cmap, asstLineNumber)){
				
 					// multiple calls for an assistant line
 					 for (Enumeration e = cmap.callIDS(); e.hasMoreElements();){
 								 	// Each call row starts again from the manager label; calls to
 								 	// other lines are skipped by the continue below.
 								 	phoneDisplay=new StringBuffer(managerName);
 								 	try{	
 										uniquecallid=(String)e.nextElement();
 										ICCNCall icall=cmap.getCall(uniquecallid);
 										if(icall==null)
 							 				continue;
 										ICCNCallInfo icinfo=icall.getInfo();
 							
 										if (!icinfo.getCalledParty().equalsIgnoreCase(asstLineNumber))
 													continue;
 										// Only the state is used to choose the label text; both
 										// branches build the same URL with the assistant device,
 										// call ID, calling party and locale.
 										callState=icinfo.getCall().getState();
 										call_legID=icinfo.getCall().getCallID().callLegID;
 										callingParty = icinfo.getCallingParty();
 											
 										MAServiceImpl.trace.serviceDebugTrace(" Call Information: Calling Party "+callingParty+" CallID:"+uniquecallid );
 										StringBuffer urlBuffer = new StringBuffer().append(URI_HEADER);
 										urlBuffer.append(primaryServerIP).append(URI_FOOTER).append("?cmd=handleAction&amp;uid=");
 										urlBuffer.append(uid).append("&amp;mid=").append(managerID); 
 										String url = urlBuffer.toString();
 										// These call states get the in-progress label; every other
 										// state is shown as a new call.
 										if(callState==8 || callState==7 || callState==10 || callState==11
 									||	callState==12 || callState==13 || callState==0)	{
 										    phoneDisplay.append(" "+(String)dict.get("lblCallInProgress")+" " +callingParty);
 											 urlBuffer = new StringBuffer().append(URI_HEADER);
 												urlBuffer.append(primaryServerIP).append(URI_FOOTER).append("?cmd=handleAction&amp;uid=");
 												urlBuffer.append(uid).append("&amp;mid=").append(managerID).append("&amp;Name=").append(asstDeviceName)
 												.append("&amp;callId=").append(uniquecallid)
 												.append("&amp;callingParty=").append(callingParty)
 												.append("&amp;locale=").append(locale);
 												   url = urlBuffer.toString();
 										   }
 										    else{
 									      phoneDisplay.append(" "+(String)dict.get("lblNewCall")+" " +callingParty);
 										
 										  urlBuffer = new StringBuffer().append(URI_HEADER);
 										urlBuffer.append(primaryServerIP).append(URI_FOOTER).append("?cmd=handleAction&amp;uid=");
 										urlBuffer.append(uid).append("&amp;mid=").append(managerID).append("&amp;Name=").append(asstDeviceName)
 										.append("&amp;callId=").append(uniquecallid)
 										.append("&amp;callingParty=").append(callingParty)
 										.append("&amp;locale=").append(locale);
 										   url = urlBuffer.toString();
 										   }					
 				   
 										// push this information to the IconMenu template
 										   if (phoneDisplay.length()>64){
 										   	int displaylen = phoneDisplay.length();
 										   	int mgrNamelen = managerName.length();
 										   	int offset = displaylen - mgrNamelen-1;
 										   	// When the call text alone is 64 characters or more,
 										   	// the manager label is dropped and only 64 characters
 										   	// of the call text remain.
 										   	if(offset == 64){
 										   		phoneDisplay = new StringBuffer(phoneDisplay.substring(mgrNamelen+1,displaylen));
 										   	}
 										   	else if(offset>64){
 										   		phoneDisplay = new StringBuffer(phoneDisplay.substring(mgrNamelen+1,64+mgrNamelen+1));
 										   	}
 										   	else if (offset< 64){
 											phoneDisplay.replace(0, managerName.length(), managerName.substring(0,64-offset-1));
 										   	}
 										   }
 										   // Without sorting, rows go straight into the menu in
 										   // line and map order; with sorting they wait in calls
 										   // keyed by leg ID.
 										   if(!asst.isSortRequired()){
 									menuObj.addSubElement(addManager(phoneDisplay.toString(),url,indexIcon));
 										   }
 									else{
 											calls.put(new Integer(call_legID),  addManager(phoneDisplay.toString(), url, indexIcon));
 										} 
 											}catch(Exception ex){MAServiceImpl.trace.serviceDebugTrace("Exception while creating call row: "+ex);} 		     
 			  
 					 }
					
 				}
 				else {
 					
 					// no calls
 					
 					phoneDisplay=new StringBuffer(managerName);
 					// The idle-row URL has no call ID or calling party, only the assistant device
 					// and locale.
 					StringBuffer urlBuffer = new StringBuffer().append(URI_HEADER);
 					urlBuffer.append(primaryServerIP).append(URI_FOOTER).append("?cmd=handleAction&amp;uid=");
 					urlBuffer.append(uid).append("&amp;mid=").append(managerID).append("&amp;Name=").append(asstDeviceName)
 					.append("&amp;locale=").append(locale);
 					String url1 = urlBuffer.toString();
 					MAServiceImpl.trace.serviceDebugTrace("managerName before addititon " + managerName + " indexIcon "+indexIcon);
 					// Here the row is only the manager label, so offset is -1 and the last branch
 					// applies: the label is cut to 64 - (-1) - 1 = 64 characters.
 					if (phoneDisplay.length()>64){
 					   	int displaylen = phoneDisplay.length();
 					   	int mgrNamelen = managerName.length();
 					   	int offset = displaylen - mgrNamelen-1;
 					   	if(offset == 64){
 					   		phoneDisplay = new StringBuffer(phoneDisplay.substring(offset,displaylen));
 					   	}
 					   	else if(offset>64){
 					   		phoneDisplay = new StringBuffer(phoneDisplay.substring(mgrNamelen+1,64+mgrNamelen+1));
 					   	}
 					   	else if (offset< 64){
 						phoneDisplay.replace(0, managerName.length(), managerName.substring(0,64-offset-1));
 					   	}
 					   }
 					// With sorting, a manager whose icon is not IDLE goes to mgrStateChangeList
 					// and an idle one to idleStateList, so busy managers are listed before idle
 					// ones.
 					if (!indexIcon.equalsIgnoreCase("1")){
 						if(asst.isSortRequired()){
 							mgrStateChangeList.add(addManager(phoneDisplay.toString(), url1, indexIcon));
 						}else{
 							menuObj.addSubElement(addManager(phoneDisplay.toString(),url1,indexIcon));
 						} 
 						}
 					else{
 						if(asst.isSortRequired()){
 							idleStateList.add(addManager(phoneDisplay.toString(), url1, indexIcon));
 						}
 						else{	
 							menuObj.addSubElement(addManager(phoneDisplay.toString(),url1,indexIcon));	
 						} 
 					}
 				}
 			 }
 		  }
 		}
 		// Final row order when sorting: call rows by descending call leg ID, then managers not
 		// idle, then idle managers, each list in line order.
 		if(asst.isSortRequired()){
 		    Vector sortedCalls =sortCallList();
 			if(!sortedCalls.isEmpty()){
 				for(int i=sortedCalls.size()-1;i>=0;i--) {	
 					try{
 					// Each key came from calls itself, so the lookup normally finds its row; a
 					// failure is traced and the rest are still added.
 					XMLElement e =(XMLElement)calls.get((Integer)sortedCalls.elementAt(i));
 					menuObj.addSubElement(e);
 					}catch(Exception e){MAServiceImpl.trace.serviceDebugTrace("Exception while creating active Call Leg List");}}
 			} 
 			if(!mgrStateChangeList.isEmpty()){
 				Enumeration e = mgrStateChangeList.elements();
 				while(e.hasMoreElements())
 					menuObj.addSubElement((XMLElement)e.nextElement());
 			}
 			if (!idleStateList.isEmpty()){
 				Enumeration e = idleStateList.elements();
 				while(e.hasMoreElements())
 					menuObj.addSubElement((XMLElement)e.nextElement());
 		    }
 		}
 		
 		// push the icon XML down now
 		menuObj.addSubElement(addIcon(IDLE,"1"));
 		menuObj.addSubElement(addIcon(BUSY,"2"));
			menuObj.addSubElement(addIcon(HELD,"3"));
			menuObj.addSubElement(addIcon(RING,"4"));
			menuObj.addSubElement(addIcon(OFFHOOK,"5"));
			menuObj.addSubElement(addIcon(UNKNOWN,"6"));
 				
			
			// Soft key labels come from the localized dict; positions 1 to 8 are fixed, with
			// GoOffLine at 7 and AsstSett at 8.
			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeySelect"), "QueryStringParam:action=Select","1"));		
			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyAnswer"), "QueryStringParam:action=Answer","2"));
 			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyExit"),"Init:Services","3"));
 			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyImmDiv"), "QueryStringParam:action=ImmDiv","4"));
 			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyTransVm"), "QueryStringParam:action=TransVm","5"));
 			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyInterCom"), "QueryStringParam:action=InterCom","6"));
			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyAsstSett"), "QueryStringParam:action=AsstSett","8"));				
			menuObj.addSubElement(addSoftKey((String)dict.get("lblSoftKeyGoOffLine"), "QueryStringParam:action=GoOffLine", "7"));		
			
 			
 		// Generated only after all rows, icons and soft keys are added, so their order in the
 		// output follows the order of the addSubElement calls.
 		String out=menuObj.genXML();

 		// pad the message until its length modulo 4 is 3

 		while((out.length()%4)!=3){
 			out+=" ";
 		}
 		
 		return out;
    	 }catch(Exception e){
    	    MAServiceImpl.trace.serviceDebugTrace(e.toString());
    	    return null;
    	 }
     }

    /**
     * Execute object with a single item and no priority attribute, pointing the phone to
     * CLEAR_DISPLAY_URI.
     */
    public String createPhoneClearDisplayObject(){
        // execute object that makes the phone load the AppStatus URI
        XMLElement executeObj=new XMLElement(EXECUTE_TAG);
        XMLElement itemObj=new XMLElement(EXECUTE_ITEM_TAG);

        itemObj.addAttribute(URL_TAG,CLEAR_DISPLAY_URI);
        executeObj.addSubElement(itemObj);
        String out=executeObj.genXML();

        // pad the message until its length modulo 4 is 3

        while((out.length()%4)!=3){
            out+=" ";
        }

        return out;
    }
    private String genURI(){
        String URI=URI_HEADER;
        try{
            URI+=InetAddress.getLocalHost().getHostAddress();
        }catch (Exception e){
            MAServiceImpl.trace.errorTrace(
                "PhoneDisplayBuilder(): Unable to get localhost address: "+
                e.getMessage());
        }
        URI+=URI_FOOTER;
        return URI;
    }
    /**
     * Assembles the status object in a fixed order: subclass text, timer from the current call,
     * position 12,3, the bitmap size from getIconWidth and getIconHeight, the default depth and
     * subclass icon data.
     */
    public String createPhoneStatusObject(Hashtable dict){
        XMLElement statusObj=new XMLElement(DISPLAY_TAG);
        XMLElement textObj=new XMLElement(TEXT_TAG,genTextVal(dict));
        // Calling genTimerVal may set dInfo's start time as a side effect, when a call is
        // connected with watch on and no start time recorded.
        XMLElement timerObj=new XMLElement(TIMER_TAG,genTimerVal());
        XMLElement locationXObj=new XMLElement(LOC_X_TAG,"12");
        XMLElement locationYObj=new XMLElement(LOC_Y_TAG,"3");
        XMLElement widthObj=new XMLElement(WIDTH_TAG,Long.toString(getIconWidth()));
        XMLElement heightObj=new XMLElement(HEIGHT_TAG,Long.toString(getIconHeight()));
        XMLElement depthObj=new XMLElement(DEPTH_TAG,DEFAULT_DEPTH);
        XMLElement dataObj=new XMLElement(DATA_TAG,genIconData());

        statusObj.addSubElement(textObj);
        statusObj.addSubElement(timerObj);
        statusObj.addSubElement(locationXObj);
        statusObj.addSubElement(locationYObj);
        statusObj.addSubElement(widthObj);
        statusObj.addSubElement(heightObj);
        statusObj.addSubElement(depthObj);
        statusObj.addSubElement(dataObj);

        String out=statusObj.genXML();

        // pad the message until its length modulo 4 is 3

        while((out.length()%4)!=3){
            out+=" ";
        }

        return out;
    }
}
