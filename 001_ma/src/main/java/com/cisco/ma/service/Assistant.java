package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.LineOutOfServiceEvent;
import com.cisco.ma.service.cti.CTICallRedirectOperation;
import com.cisco.ma.service.ldap.LDAPSearch;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract assistant user. It tracks the assistant's own lines, primary lines and intercom line,
 * its calls and its desktop connection. Subclasses decide how availability changes are applied.
 */
abstract public class Assistant extends User {

    protected CallMap callMap = null;

    private Connection connection = null;

    private TargetDestination intercomTarget;
    private TargetDestination immediateDivertTarget;
    private boolean distinctiveRingOn = false;
    protected AssistantLines assistantLines;
    protected Vector primaryLines;

    private String primaryDN = null;

    private String settingsData = "";

    boolean isAvailable = false ;
    boolean isPhoneAvailable = false ;

    private BlockingQueue ctiOperationQueue ;

    private static final int TRANSFERREDCALL = 2;
    private static final int CONFERENCE = 9;
    private static final int OUTBOUNDCONFERENCE = 6;
    private static final int OUTBOUNDTRANSFER = 7;
    
    private int currentCallState = 1;
    private boolean stpUpdt = false;

	
	private boolean enableCallPlaneOverWrite = true;
	private boolean sortPlane = true;

	/**
	 * Read once, when the class is loaded. A handle that MAServiceImpl hands out later is not seen
	 * here.
	 */
	protected static LDAPSearch _ldapSearchHandle = MAServiceImpl.getLDAPSearchHandle();

    public Assistant (
            String userID,
			String name,
            String language,
            UserHandle userHandle,
            TargetDestination intercomTarget,
            TargetDestination divertTarget,
            String intercomDN,
            String deviceName,
			String shortcutKeys,			
            Vector asstLineInfo,
            String primaryDN,
            String settingsData) {
		
        super (userID);
		
		this.name = name;

		// A null or empty language falls back to the service default.
		if (language != null && language.length() > 0) {
            this.language = language;
        }
        else {
            this.language = MAData.getDefaultLanguage();
        }        
		this.userHandle = userHandle;
        this.intercomTarget = intercomTarget;
        this.immediateDivertTarget = divertTarget;
        this.intercomDN = intercomDN;
        this.deviceName = deviceName;
		this.shortcutKeys = shortcutKeys;
        this.primaryDN = primaryDN;
        this.settingsData = settingsData;

		// assistantLines stays null when no line info is given. Every method that reads it needs
		// line info to have been supplied.
		if (asstLineInfo!=null)
            assistantLines = new AssistantLines(asstLineInfo); 

        // Null targets are replaced with empty ones, so dump() and the getters never return null.
        if (intercomTarget == null)
            this.intercomTarget = new TargetDestination();

        if (divertTarget == null)
            this.immediateDivertTarget = new TargetDestination();

        callMap = new CallMap();
    }

    public String toString() {
        return "[Assistant:"+getUserID()+"]";
    }

    public void reconstruct(String data) throws MAInconsistantDataException {

        if (MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - Assistant Fields in DB = " +data);

        // A null value leaves the current settings unchanged.
        if (data == null) {
            MAServiceImpl.trace.errorTrace(this + " reconstruct() - Assistant Fields in DB = null, returning ");
            return;
        }
		
		int fieldCount = 0;
		String cStr = null;
	
		// The data is '|'-separated. Token 0 is ignored, token 1 sets call-plane overwrite, token
		// 2 sets sort, and any later token is only traced. For example, "x|true|false" gives
		// overwrite true and sort false. StringTokenizer drops empty tokens, so "x||false" moves
		// "false" into the overwrite slot. Missing tokens leave the defaults (true) in place.
		StringTokenizer st = new StringTokenizer(data,"|");
		while (st.hasMoreTokens()) {
			cStr = st.nextToken();
			if (MAServiceImpl.trace.dataDebugTraceEnabled())
				MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - Current field token = " + cStr);
			switch (fieldCount) {
				
				case 0:
					break;
				case 1:
					enableCallPlaneOverWrite = getbooleanValueForString(cStr);
					break;
				case 2: 
					sortPlane = getbooleanValueForString(cStr);
					break;						
				default:
					if (MAServiceImpl.trace.dataDebugTraceEnabled())
						MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - field not supported, field count = " + fieldCount);
					break;
			}
			fieldCount++;				
				
		}			
    }

    public synchronized void dump() {
        MAServiceImpl.trace.serviceDebugTrace("--- Begin Assistant ---");
        super.dump();
        MAServiceImpl.trace.serviceDebugTrace("Intercom Target");
        intercomTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace("Immediate Divert Target");
        immediateDivertTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace("--- End Assistant ---");
    }

    public void setCTIOperationQueue(BlockingQueue _ctiOperationQueue) {
        ctiOperationQueue = _ctiOperationQueue;
    }

    public CallMap getCallMap() {
        return callMap;
    }

    public synchronized boolean getIsAvailable() {
        return isAvailable;
    }

    abstract void setIsAvailable (boolean available);

    public boolean getIsPhoneAvailable() {
        return isPhoneAvailable;
    }

    abstract void setIsPhoneAvailable (boolean phoneAvailable);

    public TargetDestination getIntercomTarget() {
        return intercomTarget;
    }

    public TargetDestination getImmediateDivertTarget() {
        return immediateDivertTarget;
    }

    public String getPrimaryDN() {
        return primaryDN;
    }

    public void setSettingsData(String settingsData) {
        this.settingsData = settingsData;
    }

    public String getSettingsData() {
        return settingsData;
    }

    public void FillVoiceMailDNs() throws MADataException {
        String[] asstDN = assistantLines.getAsstLineNumbers();
        String[] vmDN = null;
        String dn = null ;
        String vm = null ;
        StringTokenizer st = null ;

        // With no assistant lines, the voicemail lookup is skipped entirely.
        if (asstDN.length == 0) return;

		vmDN = MAData.getVoiceMailPilotForDN(asstDN);
		
		if (vmDN != null) {
			for (int i=0;i<vmDN.length;i++) {
				// Each entry is expected as "line|mailbox". For example, "1001|8000" sets mailbox
				// 8000 on line 1001. Entries with any other token count, or for lines this
				// assistant lacks, are traced and skipped.
				st=new StringTokenizer(vmDN[i],"|");
				if (st.countTokens() == 2) {
					dn = st.nextToken();
					vm = st.nextToken();

					AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(dn);

					if (asstLine != null) {
						if (MAServiceImpl.trace.serviceDebugTraceEnabled())
							MAServiceImpl.trace.serviceDebugTrace(this + " FillVoiceMailDNs() - line="+dn+" vmbox="+vm );
						asstLine.setVoiceMailboxNumber(vm);
					}
					else {
						MAServiceImpl.trace.errorTrace(this + " FillVoiceMailDNs() - assistant line info is null");
					}
				}
				else {
					MAServiceImpl.trace.errorTrace(this + " FillVoiceMailDNs() - voiceMail is not valid " + vmDN[i]);
				}
			}
		}
		else {
			MAServiceImpl.trace.errorTrace(this + " FillVoiceMailDNs() - unable to get voicemail DNs" );
		}
    }

    public String[] getAsstLineNumbers() {
        return (assistantLines.getAsstLineNumbers());
    }

    public void setVM(String DN, String vmDN){
        AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(DN);

        if (asstLine != null) {
            asstLine.setVoiceMailboxNumber(vmDN);
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " setVM() - assistant line info is null, could not set VM");
        }
    }

    public void openAsstLines() throws MADataException {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " openAsstLines()");

        if (deviceName != null) {
            boolean lineConfigured = false ;
            String[] lineNumber = assistantLines.getAsstLineNumbers();
            // A line that fails to open is logged at debug level only, and the rest are still
            // tried. A line is registered in ServiceMap only after it opens.
            for(int i=0;i < lineNumber.length; i++) {
                lineConfigured = true ;
                try {
                    openLine(lineNumber[i]);
                    ServiceMap.addUser(lineNumber[i],deviceName,this);
                } catch(LineOpenFailedException lofe) {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                        MAServiceImpl.trace.serviceDebugTrace(lofe);
                }
            }
            // The exception is thrown only when no lines are listed, not when every open failed. A
            // missing device name is only traced.
            if (! lineConfigured) {
                MAServiceImpl.trace.errorTrace(this + " openAsstLines() - no assistant lines configured");
                throw new MADataException("No assistant lines configured");
            }
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " openAsstLines() - device name not configured");
        }
    }

    public void closeAsstLines() {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " closeAsstLines()");

        if (deviceName != null) {
            String[] lineNumber = assistantLines.getAsstLineNumbers();
            for(int i=0;i < lineNumber.length; i++) {
                closeLine(lineNumber[i]);
                ServiceMap.removeLine(lineNumber[i]);
            }
        }
    }

    /**
     * Rejects null, empty and a single space. Longer whitespace, such as two spaces, counts as
     * configured.
     */
    private boolean isLineConfigured(String lineNumber) {
        if ((lineNumber == null) || (lineNumber.length() <= 0) ||
            (lineNumber.equals("")) || (lineNumber.equals(" "))) {
            return false ;
        }
        return true ;
    }

    public void openIntercomLine() {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " openIntercomLine()");

        if (deviceName != null) {
            if (isLineConfigured(intercomDN)) {
                try {
                    openLine(intercomDN);
                    ServiceMap.addLine(intercomDN,this);
                } catch (LineOpenFailedException lofe) {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                        MAServiceImpl.trace.serviceDebugTrace(lofe);
                }
            }
            else {
                MAServiceImpl.trace.errorTrace(this + " openIntercomLine() - intercom line not configured");
            }
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " openIntercomLine() - device not configured for " + this);
        }
    }

    public void closeIntercomLine() {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " closeIntercomLine()");

        if (deviceName != null) {
            // Only null is checked here, unlike the stricter check used when opening.
            if (intercomDN != null) {
                closeLine(intercomDN);
            }
            else {
                MAServiceImpl.trace.errorTrace(this + " closeIntercomLine() - intercom line not configured");
            }
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " closeIntercomLine() - device name not configured");
        }
    }

    public void openPrimaryLines() throws MADataException {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " openPrimaryLines()");

        if (deviceName != null) {
            boolean lineConfigured = false;
            // primaryLines must be set before this runs. closePrimaryLines, by contrast, accepts
            // null.
            for (Enumeration enu = primaryLines.elements();enu.hasMoreElements();) {
                lineConfigured = true;
                String lineName = (String)enu.nextElement() ;
                try {
                    openLine(lineName);
                    ServiceMap.addLine(lineName,this);
                } catch (LineOpenFailedException lofe) {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                        MAServiceImpl.trace.serviceDebugTrace(lofe);
                }
            }
            // Unlike assistant lines, having no primary lines is only traced and does not throw.
            if (! lineConfigured)
                MAServiceImpl.trace.errorTrace(this + " openPrimaryLines() - no primary lines");
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " openPrimaryLines() - device name not configured");
        }
    }

    public void closePrimaryLines() {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " closePrimaryLines()");

        if (deviceName != null && primaryLines != null) {
            for (Enumeration enu = primaryLines.elements();enu.hasMoreElements(); ) {
                String lineName = (String)enu.nextElement() ;
                closeLine (lineName);
                ServiceMap.removeLine(lineName);
            }
        }
    }

    public void desktopLogout() {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
		{         
			MAServiceImpl.trace.serviceDebugTrace(this + " desktopLogout()");
		}
        // Availability is cleared only when the phone session is gone as well. While the phone is
        // still authenticated, the assistant stays available and its lines stay open.
        if (getIsAvailable() && !getphoneAuthenticated()) {
            setIsAvailable(false);
        }
        
        // Availability is settled before the base logout runs, and lines are closed after it.
        super.desktopLogout();

		if(!getphoneAuthenticated()) 
		{			
			closeAsstLines();
			closeIntercomLine();
			closePrimaryLines();
			closeDevice();
		}

        // The connection is cleared whether or not the phone is still logged in.
        if (connection != null) {
            connection.clear();
        }

    }

    public void phoneLogout() {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
		{
			MAServiceImpl.trace.serviceDebugTrace(this + " phoneLogout()");
		}

        if (getIsAvailable() && !getDesktopAuthenticated()) {
            setIsAvailable(false);
        }

		// Phone authentication is dropped before the desktop check. Lines and the device close
		// only when neither session remains.
		setphoneAuthenticated(false);

		if(!getDesktopAuthenticated()) 
		{			
			closeAsstLines();
			closeIntercomLine();
			closePrimaryLines();
			closeDevice();
		}        
    } 

    public void setConnection(Connection connection) {
        this.connection = connection;
        // Losing the desktop connection logs the user out only when no phone session holds them
        // in.
        if (connection == null && ! getphoneAuthenticated())
            setLoggedIn(false);
    }

    public Connection getConnection() {
        return connection;
    }

    public Enumeration getManagers() {
        Vector managers = assistantLines.getManagers();
        return managers.elements();
    }

    public boolean routeToAsstLine(Manager managerObject, String managerLine, ICCNCall call) {

        String asstLineNumber;

       boolean callRouted = false;
       AsstLine asstLine = assistantLines.getAsstLineForMgrLineNumber(managerLine);

        if (asstLine != null) {
            asstLineNumber = asstLine.getLineNumber();

            try {

                CTICallRedirectOperation ctiRedirectOperation;
                int redirectReason = 2;

                ICCNCallInfo callInfo = call.getInfo();

                // The called party and a second redirect reason are passed on only when the
                // original party equals the called party. Otherwise those arguments are 0 and an
                // empty string.
                if (callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                    ctiRedirectOperation = new CTICallRedirectOperation(
                                        call, asstLineNumber, true,
                                        redirectReason, redirectReason,
                                        0, callInfo.getCalledParty());
                }
                else {
                    ctiRedirectOperation = new CTICallRedirectOperation(
                                        call, asstLineNumber, true,
                                        redirectReason, 0, 0, "");
                }
                EventQueueObject ctiQueueObject =
                            new EventQueueObject(false,this,ctiRedirectOperation);

                ctiOperationQueue.put (ctiQueueObject);

                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(this + " routeToAsstLine() - redirecting it to: " + asstLineNumber);

                callRouted = true;
            }
            catch (InterruptedException ie) {
                MAServiceImpl.trace.errorTrace(this + " routeToAsstLine() - Exception "+
                    "while putting redirect request in the CTI Queue "+ie.getMessage());
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(ie);
                }
            }
            catch (CCNException ce) {
                MAServiceImpl.trace.errorTrace(this + " routeToAsstLine() - Exception while"+
                        " getting call info for call" + call.toString());
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(ce);
                }

            }
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " routeToAsstLine() - managerLine="+managerLine +
                " not configured on this assistant");
        }

        return (callRouted);
    }

    public CCNGlobalCallID interceptProxyLineCall (Manager managerObject, CCNCallID callID) {
        CCNGlobalCallID gcID = null;
        ICCNCall call = null;
       int callState = 0;

        // The loop stops at the first call with the given ID in state 2 or 3. A matching call in
        // any other state is skipped, and the search goes on.
        for (Enumeration enu = callMap.calls(); enu.hasMoreElements() && gcID == null;) {
           call = (ICCNCall)enu.nextElement();

           if (call.getCallID().equals(callID)) {
               callState = call.getState();
               // only calls in state 2 or 3 can be intercepted
               if (callState == 2 || callState == 3) {
				   gcID = call.getGlobalCallID();
			   }
			}
        }

        // When gcID is set, call still refers to the matched call. This block relies on the call's
        // line mapping to an assistant line.
        if (gcID != null) {
            AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());			
			if (managerObject.getUserID().equalsIgnoreCase(asstLine.getMgrID())) 
			{ 				    
				if (managerObject.routeToManagerLine(asstLine.getMgrLine(), call)) 
				{
					if (MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(this + " interceptProxyLineCall() - routing call to "+ managerObject);    
				}
				else 
				{
					if (MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(this + " interceptProxyLineCall() - unable to route call to "+ managerObject);
					// A null return covers three cases: no matching call, a call for another
					// manager, or a failed reroute. Callers cannot tell them apart.
					gcID = null;
				}
			}
			else 
			{
				if (MAServiceImpl.trace.serviceDebugTraceEnabled())
					MAServiceImpl.trace.serviceDebugTrace(this + " interceptProxyLineCall() - call to intercept not for "+ managerObject);
				gcID = null;
			} 						
        }
        else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(this + " interceptProxyLineCall() - no call to intercept for "+ managerObject);
        }
        return gcID;
    }

	public void DeviceClosed(ICCNDevice device, int reason)
	{
	  if ( MAServiceImpl.trace.serviceDebugTraceEnabled())
      {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " DeviceClosed() - device=" + device.getName() + "; Reason :"+reason);
      }
	}

    public void LineAdded(ICCNDevice device, ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineAdded() - line=" + line.getName());
        }
    }

    public void LineRemoved(ICCNDevice device, ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineRemoved() - line=" + line.getName());
        }
    }

    public void LineInService(ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineInService() - line=" + line.getName());
        }

        // Any single line coming into service marks the phone available, and any single line going
        // out marks it unavailable. The last event wins.
        if (! getIsPhoneAvailable()) {
            setIsPhoneAvailable(true);
        }

        ICCNDevice device = line.getDevice();
        // The desktop is told only while a connection exists; otherwise the event is dropped.
        if (connection != null) {
            connection.sendMessage(
				new LineInServiceEvent(device.getName(), line.getName()));
        }
   }

    public void LineOutOfService(ICCNLine line, int reason) {
       if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineOutOfService() - line=" + line.getName());
        }

        if (getIsPhoneAvailable()) {
            setIsPhoneAvailable(false);
        }

        ICCNDevice device = line.getDevice();
        
		if (connection != null) {
            connection.sendMessage( 
				new LineOutOfServiceEvent(device.getName(), line.getName()));
        }
    }
}
