/*
 * Server-side state of one assistant user. It opens the assistant, intercom and primary lines on
 * the assistant's phone, turns CTI call events into client protocol events, and turns client
 * requests and phone softkeys into CTI operations. Calls are kept in callMap under a
 * 'device:callManagerID:callLegID' string, which is also the ID that clients send back.
 * Call-control actions are wrapped with their reply in an EventQueueObject and put on
 * ctiOperationQueue, so setCTIOperationQueue must run before any of them. Events on assistant
 * lines also go to the owning Manager through the notifyManager methods, and the handle*Manager
 * methods relay manager-line events to this client.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.OperationFailureCode;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CCNParticipantInfo;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.AsstLineInfo;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.AssistantDataRequest;
import com.cisco.ma.service.client.protocol.AssistantDataResponse;
import com.cisco.ma.service.client.protocol.AssistantDeletedEvent;
import com.cisco.ma.service.client.protocol.AssistantGoOffLineEvent;
import com.cisco.ma.service.client.protocol.AssistantGoOnLineEvent;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.AssistantPrimaryDNAddedEvent;
import com.cisco.ma.service.client.protocol.AssistantProxyDNDeletedEvent;
import com.cisco.ma.service.client.protocol.AssistantWatchStatusChangedEvent;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.CallAnswerRequest;
import com.cisco.ma.service.client.protocol.CallAnswerResponse;
import com.cisco.ma.service.client.protocol.CallBlindTransferRequest;
import com.cisco.ma.service.client.protocol.CallBlindTransferResponse;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceRequest;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceResponse;
import com.cisco.ma.service.client.protocol.CallCompleteTransferRequest;
import com.cisco.ma.service.client.protocol.CallCompleteTransferResponse;
import com.cisco.ma.service.client.protocol.CallConnectedEvent;
import com.cisco.ma.service.client.protocol.CallDirectTransferRequest;
import com.cisco.ma.service.client.protocol.CallDirectTransferResponse;
import com.cisco.ma.service.client.protocol.CallDivertRequest;
import com.cisco.ma.service.client.protocol.CallDivertResponse;
import com.cisco.ma.service.client.protocol.CallDropRequest;
import com.cisco.ma.service.client.protocol.CallDropResponse;
import com.cisco.ma.service.client.protocol.CallDroppedEvent;
import com.cisco.ma.service.client.protocol.CallFailureEvent;
import com.cisco.ma.service.client.protocol.CallHeldEvent;
import com.cisco.ma.service.client.protocol.CallHoldRequest;
import com.cisco.ma.service.client.protocol.CallHoldResponse;
import com.cisco.ma.service.client.protocol.CallJoinRequest;
import com.cisco.ma.service.client.protocol.CallJoinResponse;
import com.cisco.ma.service.client.protocol.CallPartyInfoChangedEvent;
import com.cisco.ma.service.client.protocol.CallPrivacyChangedEvent;
import com.cisco.ma.service.client.protocol.CallProceedingEvent;
import com.cisco.ma.service.client.protocol.CallProgressingEvent;
import com.cisco.ma.service.client.protocol.CallRemoteInUseEvent;
import com.cisco.ma.service.client.protocol.CallRingbackEvent;
import com.cisco.ma.service.client.protocol.CallSendDTMFRequest;
import com.cisco.ma.service.client.protocol.CallSendDTMFResponse;
import com.cisco.ma.service.client.protocol.CallSetupConferenceRequest;
import com.cisco.ma.service.client.protocol.CallSetupConferenceResponse;
import com.cisco.ma.service.client.protocol.CallSetupTransferRequest;
import com.cisco.ma.service.client.protocol.CallSetupTransferResponse;
import com.cisco.ma.service.client.protocol.CallUnHoldRequest;
import com.cisco.ma.service.client.protocol.CallUnHoldResponse;
import com.cisco.ma.service.client.protocol.ConfigurationChangedEvent;
import com.cisco.ma.service.client.protocol.DirectorySearchRequest;
import com.cisco.ma.service.client.protocol.DirectorySearchResponse;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FailureEvent;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterStatusChangedEvent;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.LineOutOfServiceEvent;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.MakeCallRequest;
import com.cisco.ma.service.client.protocol.MakeCallResponse;
import com.cisco.ma.service.client.protocol.MakeIntercomCallRequest;
import com.cisco.ma.service.client.protocol.MakeIntercomCallResponse;
import com.cisco.ma.service.client.protocol.ManagerConfigAssistantData;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerConfigManagerData;
import com.cisco.ma.service.client.protocol.ManagerDataRequest;
import com.cisco.ma.service.client.protocol.ManagerDataResponse;
import com.cisco.ma.service.client.protocol.ManagerDeviceChangedEvent;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.Response;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.SetDNDStatusRequest;
import com.cisco.ma.service.client.protocol.SetDNDStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterStatusResponse;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsRequest;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsResponse;
import com.cisco.ma.service.client.protocol.SetSACStatusRequest;
import com.cisco.ma.service.client.protocol.SetSACStatusResponse;
import com.cisco.ma.service.client.protocol.ShortcutKeysChangedEvent;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailRequest;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailResponse;
import com.cisco.ma.service.cti.CTICallAnswerOperation;
import com.cisco.ma.service.cti.CTICallCompleteConferenceOperation;
import com.cisco.ma.service.cti.CTICallCompleteTransferOperation;
import com.cisco.ma.service.cti.CTICallDirectTransferOperation;
import com.cisco.ma.service.cti.CTICallDisconnectOperation;
import com.cisco.ma.service.cti.CTICallHoldOperation;
import com.cisco.ma.service.cti.CTICallJoinOperation;
import com.cisco.ma.service.cti.CTICallRedirectOperation;
import com.cisco.ma.service.cti.CTICallRetrieveOperation;
import com.cisco.ma.service.cti.CTICallSendDTMFOperation;
import com.cisco.ma.service.cti.CTICallSetupConferenceOperation;
import com.cisco.ma.service.cti.CTICallSetupTransferOperation;
import com.cisco.ma.service.ldap.LDAPSearch;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract assistant user. It tracks the assistant's own lines, primary lines and intercom line,
 * its calls and its desktop connection. Subclasses decide how availability changes are applied.
 *
 * Server-side state for one assistant user. It keeps the assistant's call map, client connection,
 * assistant lines and primary lines, and turns CTI events and client requests into protocol
 * messages.
 *
 * Relays CTI call events for this user's lines to the attached client connection as protocol
 * events, keeps callMap in step with live calls, and forwards events on assistant lines to the
 * manager side. Subclasses supply the notifyManager* handlers and the phone display update.
 *
 * Relays events from manager lines to this assistant's client connection and serves the
 * assistant's call requests. Every send is skipped while connection is null, so events and
 * responses arising then are dropped, not queued.
 *
 * Call handling for an assistant: intercom call setup, immediate divert
 * settings, and answer, drop, hold, retrieve and divert requests queued for CTI.
 *
 * Call-control behaviour of an assistant user: immediate divert, transfer to voicemail, blind
 * transfer, and consultation conference and transfer. Each action is checked, wrapped as a CTI
 * operation and queued on ctiOperationQueue.
 */
// This encapsulates a Assistant.
abstract public class Assistant extends User {

    /**
     * Keyed by the client call ID from getClientCallID. Every handler dereferences it without a
     * check, so it must be assigned before the first CTI event arrives.
     *
     * Keyed by the client call ID. CallClosed removes entries and updateActiveCallsToConsole replays
     * them to the client.
     *
     * Maps the call ID strings sent by the client to CTI calls. An ID missing from the map gives
     * null, which each handler checks.
     *
     * Maps the call ID strings that clients send to live ICCNCall handles. An unknown ID yields
     * null, and every handler then quietly skips the request.
     */
    protected CallMap callMap = null;

    /**
     * May be null when no client is attached. Every send is guarded, so events are then dropped
     * for the client, but callMap updates and manager notification still run.
     *
     * Connection used to send responses to the client of this user.
     *
     * Failure responses are sent only while this is non-null, so with no client connection,
     * failures are only traced.
     */
    private Connection connection = null;	//our connection to the client's application

    /**
     * Never null after construction, because a null constructor argument is replaced by an empty
     * TargetDestination. It is dumped and passed on every UpdateAssistant call. Intercom calls in
     * this class dial the manager's intercom DN rather than this value.
     */
    private TargetDestination intercomTarget;
    /**
     * Type 1 diverts to the stored target number. Type 2 diverts to the manager line paired with
     * the assistant line the call is on.
     *
     * The destination (target) to which calls on
     * the assistant lines should be immediately
     * diverted
     * */
    private TargetDestination immediateDivertTarget;
    private boolean distinctiveRingOn = false;
    /**
     * 	Captures the list of eligible lines of associated managers.
     *
     * the assistant lines collection
     */
    protected AssistantLines assistantLines;
    /**
     * Names of device lines that are neither assistant lines nor the intercom line, as built by
     * getPrimaryLines. It stays null until handleAssistantInit or handleAssistantDataRequest fills
     * it, and updateAttributes sets it back to null so that the next init rebuilds it.
     * openPrimaryLines relies on it being filled, which handleAssistantInit does just before
     * calling it.
     */
    protected Vector primaryLines;

    /**
     * Preferred calling line for intercom calls. It starts as the constructor value,
     * getPrimaryLines overwrites it with the device line of lowest instance, and updateAttributes
     * clears it so the next scan sets it again.
     */
    private String primaryDN = null;

    /**
     * Client settings string that this class only stores and returns. It is passed along on every
     * UpdateAssistant call, and handleSetAssistantSettingsRequest replaces it only after the store
     * succeeds.
     */
    private String settingsData = "";

    /**
     * Read through the synchronized getIsAvailable and written through the abstract setIsAvailable
     * of subclasses. The logout paths clear it only when the other kind of login (desktop or
     * phone) is not still active.
     */
    boolean isAvailable = false ;
    /**
     * Set to true by LineInService and to false by LineOutOfService, each time through the
     * subclass setter and only when the value actually changes.
     */
    boolean isPhoneAvailable = false ;

	/**
	 * Receives disconnect requests as EventQueueObject entries. put may block and can throw
	 * InterruptedException, which the handlers catch.
	 *
	 * Queue holding the CTI operations requested for this Assistant.
	 *
	 * Every call-control action in this class is only queued here, never run inline; the queued
	 * EventQueueObject carries the response that goes back to the client. If put is interrupted,
	 * the operation is dropped and only traced, and the client gets no response and no
	 * FailureResponse.
	 */
	// Used to queue CTI operations for this assistant.
    private BlockingQueue ctiOperationQueue ;

    /**
     * Hold-reason values compared with callInfo.getReason(). TRANSFERREDCALL turns a held call
     * into CallHeldEvent code 1 and CONFERENCE into code 2; any other reason gives code 0, in
     * every place that reports held calls.
     */
    private static final int TRANSFERREDCALL = 2;
    private static final int CONFERENCE = 9;
    private static final int OUTBOUNDCONFERENCE = 6;
    private static final int OUTBOUNDTRANSFER = 7;
    
    private int currentCallState = 1;
    /**
     * When true, updatePhoneDisplay returns at once and nothing is sent to the phone. It is
     * changed only through the synchronized setStpUpdt.
     */
    private boolean stpUpdt = false;

	
	/**
	 * Loaded from the second stored field in reconstruct and persisted by setCallPlaneOverWrite.
	 * When false, updatePhoneDisplay first asks isDisplayUpdateRequired and skips the update while
	 * any mapped call is in one of the states listed there.
	 */
	private boolean enableCallPlaneOverWrite = true;
	/**
	 * Loaded from the third stored field in reconstruct. setSortRequired stores a changed value
	 * through MAData before updating this field.
	 */
	private boolean sortPlane = true;

	/**
	 * Read once, when the class is loaded. A handle that MAServiceImpl hands out later is not seen
	 * here.
	 *
	 * This search handle is static, so all assistants share the one obtained when the class loads.
	 */
	protected static LDAPSearch _ldapSearchHandle = MAServiceImpl.getLDAPSearchHandle();

    /**
     * Copies the directory data into the inherited fields. A null or empty language falls back to
     * the MAData default, null targets become empty TargetDestination objects so the getters never
     * return null, and assistantLines is built only when line info is given. The connection and
     * ctiOperationQueue are not set here; setConnection and setCTIOperationQueue must be called
     * before client messages or queued operations can work.
     */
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

		// Null and zero-length languages are treated alike, so this.language is not left null or
		// empty by the constructor.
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

		// With a null vector assistantLines stays null, yet NewCall, CallStateChanged, getManagers
		// and the line open and close methods read it without a check, so callers must supply a
		// vector, possibly empty, for this object to handle events.
		if (asstLineInfo!=null)
            assistantLines = new AssistantLines(asstLineInfo); 

        if (intercomTarget == null)
            this.intercomTarget = new TargetDestination();

        if (divertTarget == null)
            this.immediateDivertTarget = new TargetDestination();

        // A fresh, empty map. Calls enter it only through NewCall, ExistingCall and
        // GlobalCallIDChanged, and leave it through CallStateChanged, ExistingCall and CallClosed.
        callMap = new CallMap();
    }

    /**
     * The bracketed form prefixes every trace line written by this class, for example
     * [Assistant:asst1].
     */
    public String toString() {
        return "[Assistant:"+getUserID()+"]";
    }

    /**
     * Parses the stored field string split on '|'. Token 0 is skipped, token 1 sets
     * enableCallPlaneOverWrite and token 2 sets sortPlane, both through getbooleanValueForString;
     * any later token is only traced. For example 'x|a|b|c' takes the two flags from a and b and
     * traces field 3 as unsupported. Malformed input is not rejected, despite the declared
     * exception.
     */
    public void reconstruct(String data) throws MAInconsistantDataException {

        if (MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - Assistant Fields in DB = " +data);

        // A null string leaves both flags at their current values, which are true on a new object.
        if (data == null) {
            MAServiceImpl.trace.errorTrace(this + " reconstruct() - Assistant Fields in DB = null, returning ");
            return;
        }
		
		int fieldCount = 0;
		String cStr = null;
	
		// StringTokenizer drops empty tokens, so 'x||b' yields only two tokens and b lands in
		// field 1, not field 2.
		StringTokenizer st = new StringTokenizer(data,"|");
		while (st.hasMoreTokens()) {
			cStr = st.nextToken();
			if (MAServiceImpl.trace.dataDebugTraceEnabled())
				MAServiceImpl.trace.dataDebugTrace(this + " reconstruct() - Current field token = " + cStr);
			// The counter, not the token text, picks the field, so a field's meaning depends only
			// on its position among the non-empty tokens.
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
			// Advanced for every token, including the ignored field 0 and unsupported fields, so
			// positions stay aligned with token order.
			fieldCount++;				
				
		}			
    }

    /**
     * Traces the User part and then both targets. The constructor guarantees that neither target
     * is null, so both dumps are safe to call from here.
     */
    public synchronized void dump() {
        MAServiceImpl.trace.serviceDebugTrace("--- Begin Assistant ---");
        super.dump();
        MAServiceImpl.trace.serviceDebugTrace("Intercom Target");
        intercomTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace("Immediate Divert Target");
        immediateDivertTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace("--- End Assistant ---");
    }

    /**
     * Must be called before any request handler, CTI event or display update needs the queue,
     * because every put in this class is made on this field without a null check.
     */
    public void setCTIOperationQueue(BlockingQueue _ctiOperationQueue) {
        ctiOperationQueue = _ctiOperationQueue;
    }

    public CallMap getCallMap() {
        return callMap;
    }

    public synchronized boolean getIsAvailable() {
        return isAvailable;
    }

    /**
     * Subclasses decide how a change of availability is applied. This class calls it from both
     * logout paths, phoneLogin and the two available-status handlers.
     */
    abstract void setIsAvailable (boolean available);

    public boolean getIsPhoneAvailable() {
        return isPhoneAvailable;
    }

    /**
     * Called by LineInService and LineOutOfService only when the value changes.
     */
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

        // With no assistant lines no lookup is made, and every mailbox keeps its current value.
        if (asstDN.length == 0) return;

		vmDN = MAData.getVoiceMailPilotForDN(asstDN);
		
		if (vmDN != null) {
			for (int i=0;i<vmDN.length;i++) {
				st=new StringTokenizer(vmDN[i],"|");
				// StringTokenizer skips empty fields, so '2001|' counts as one token and is
				// rejected here as invalid.
				if (st.countTokens() == 2) {
					dn = st.nextToken();
					vm = st.nextToken();

					// Lines are matched by assistant line number, so an entry for any other DN is
					// reported as missing line info.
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

    /**
     * Sets one line's mailbox directly; an unknown DN is only traced. A null vmDN is stored as an
     * empty string by setVoiceMailboxNumber.
     */
    public void setVM(String DN, String vmDN){
        AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(DN);

        if (asstLine != null) {
            asstLine.setVoiceMailboxNumber(vmDN);
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " setVM() - assistant line info is null, could not set VM");
        }
    }

    /**
     * Opens each assistant line on the device and registers it in ServiceMap by line number and
     * device name. A line that fails to open is traced and not registered, and the loop moves on.
     * The exception is thrown only when the device name is set and there are no assistant lines at
     * all; a missing device name is only traced.
     */
    public void openAsstLines() throws MADataException {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " openAsstLines()");

        if (deviceName != null) {
            boolean lineConfigured = false ;
            String[] lineNumber = assistantLines.getAsstLineNumbers();
            for(int i=0;i < lineNumber.length; i++) {
                // Set inside the loop, so it is true exactly when at least one line number exists,
                // whether or not any open succeeded.
                lineConfigured = true ;
                try {
                    openLine(lineNumber[i]);
                    // Registered only after openLine returns, so a line that failed to open leaves
                    // no ServiceMap entry.
                    ServiceMap.addUser(lineNumber[i],deviceName,this);
                } catch(LineOpenFailedException lofe) {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                        MAServiceImpl.trace.serviceDebugTrace(lofe);
                }
            }
            // Thrown after the loop, so on this path no line was opened at all;
            // handleAssistantInit then skips the intercom and primary lines as well.
            if (! lineConfigured) {
                MAServiceImpl.trace.errorTrace(this + " openAsstLines() - no assistant lines configured");
                throw new MADataException("No assistant lines configured");
            }
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " openAsstLines() - device name not configured");
        }
    }

    /**
     * Closes and unregisters every assistant line. Does nothing when the device name is not set,
     * mirroring the open path.
     */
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
     * Treats null, empty and a single space as not configured. A string of two spaces or any other
     * text counts as configured.
     */
    private boolean isLineConfigured(String lineNumber) {
        if ((lineNumber == null) || (lineNumber.length() <= 0) ||
            (lineNumber.equals("")) || (lineNumber.equals(" "))) {
            return false ;
        }
        return true ;
    }

    /**
     * Opens the intercom line and registers it with ServiceMap.addLine, not addUser as the
     * assistant lines are. Every failure, including a missing device or intercom DN, is only
     * traced, so handleAssistantInit goes on to the primary lines.
     */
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

    /**
     * Only closes the line; ServiceMap is not updated here, whereas closeAsstLines and
     * closePrimaryLines also remove their lines from it.
     */
    public void closeIntercomLine() {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " closeIntercomLine()");

        if (deviceName != null) {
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

    /**
     * Opens and registers each primary line through ServiceMap.addLine. primaryLines must already
     * be filled, which handleAssistantInit does first. Having no primary lines is only traced,
     * while having no assistant lines makes openAsstLines throw.
     */
    public void openPrimaryLines() throws MADataException {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " openPrimaryLines()");

        if (deviceName != null) {
            boolean lineConfigured = false;
            for (Enumeration enu = primaryLines.elements();enu.hasMoreElements();) {
                lineConfigured = true;
                String lineName = (String)enu.nextElement() ;
                try {
                    // A failure to open one line is traced and the loop continues, so the other
                    // primary lines are still opened.
                    openLine(lineName);
                    ServiceMap.addLine(lineName,this);
                } catch (LineOpenFailedException lofe) {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                        MAServiceImpl.trace.serviceDebugTrace(lofe);
                }
            }
            if (! lineConfigured)
                MAServiceImpl.trace.errorTrace(this + " openPrimaryLines() - no primary lines");
        }
        else {
            MAServiceImpl.trace.errorTrace(this + " openPrimaryLines() - device name not configured");
        }
    }

    /**
     * Skipped when primaryLines is null, for example before the first init or after
     * updateAttributes reset the list; updateAttributes closes the lines before that reset.
     */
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

    /**
     * Ends the desktop session. Availability is dropped and the lines and device are closed only
     * when the phone is not also logged in, so a phone session keeps working after the desktop
     * client leaves. The connection is cleared last, after all close steps.
     */
    public void desktopLogout() {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
		{         
			MAServiceImpl.trace.serviceDebugTrace(this + " desktopLogout()");
		}
        // Tested against the phone flag: with a phone login still active the assistant stays
        // available.
        if (getIsAvailable() && !getphoneAuthenticated()) {
            setIsAvailable(false);
        }
        
        super.desktopLogout();

		// The lines and device are shared with the phone session, so they are closed only when no
		// phone login remains.
		if(!getphoneAuthenticated()) 
		{			
			closeAsstLines();
			closeIntercomLine();
			closePrimaryLines();
			closeDevice();
		}

        // Clears the connection object, while the field still refers to it; setConnection is where
        // the field itself is replaced.
        if (connection != null) {
            connection.clear();
        }

    }

    /**
     * Mirror of desktopLogout for the phone session. The phone flag is cleared, and availability,
     * lines and device are dropped only when no desktop session is active. The connection is left
     * alone.
     */
    public void phoneLogout() {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
		{
			MAServiceImpl.trace.serviceDebugTrace(this + " phoneLogout()");
		}

        // Tested before the phone flag is cleared below, and against the desktop flag, so a
        // logged-in desktop keeps the assistant available.
        if (getIsAvailable() && !getDesktopAuthenticated()) {
            setIsAvailable(false);
        }

		setphoneAuthenticated(false);

		if(!getDesktopAuthenticated()) 
		{			
			closeAsstLines();
			closeIntercomLine();
			closePrimaryLines();
			closeDevice();
		}        
    } 

    /**
     * Attaching a connection has no other effect. Detaching it (null) also marks the user logged
     * out unless a phone login keeps the session alive.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
        if (connection == null && ! getphoneAuthenticated())
            setLoggedIn(false);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Distinct managers of all assistant lines in line order. An AsstLine whose manager cannot be
     * resolved contributes a null element.
     */
    public Enumeration getManagers() {
        Vector managers = assistantLines.getManagers();
        return managers.elements();
    }

    /**
     * Finds the assistant line paired with the given manager line and queues a redirect of the
     * call to it. Returns true once the redirect is queued, not when it completes; false when the
     * manager line has no assistant line here, when call info cannot be read, or when the put is
     * interrupted.
     */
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

                // Equal original and called parties select the variant that passes redirectReason
                // a second time together with the called party; otherwise zero and an empty string
                // take those places.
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

                // The operation carries no client response, so only the CTI side acts when it
                // runs.
                ctiOperationQueue.put (ctiQueueObject);

                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(this + " routeToAsstLine() - redirecting it to: " + asstLineNumber);

                // Set only after put returns, so an interrupted put or a failed getInfo leaves the
                // result false.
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

    /**
     * Lets a manager take over a call on one of this assistant's lines. The first mapped call with
     * the given call ID is accepted only in state 2 or 3, the manager must own the assistant line
     * the call is on, and routeToManagerLine must succeed. Returns the call's global ID on success
     * and null in every other case, so the caller can tell whether the intercept happened.
     */
    public CCNGlobalCallID interceptProxyLineCall (Manager managerObject, CCNCallID callID) {
        CCNGlobalCallID gcID = null;
        ICCNCall call = null;
       int callState = 0;

        // The loop stops as soon as gcID is set; a matching call in any other state is skipped and
        // the search goes on.
        for (Enumeration enu = callMap.calls(); enu.hasMoreElements() && gcID == null;) {
           call = (ICCNCall)enu.nextElement();

           if (call.getCallID().equals(callID)) {
               callState = call.getState();
               // only calls in state 2 or 3 can be intercepted
               if (callState == 2 || callState == 3) {
				   // Only a call in state 2 or 3 yields a global ID; a match in another state
				   // leaves gcID null and the search continues.
				   gcID = call.getGlobalCallID();
			   }
			}
        }

        if (gcID != null) {
            // call still holds the matched call here, because the loop ended right after it. The
            // lookup assumes that call sits on an assistant line rather than the intercom or a
            // primary line.
            AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());			
			// Manager IDs are compared ignoring case; a call on a line that belongs to another
			// manager is not intercepted.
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
					// A failed route clears gcID, so the caller sees that no intercept took place.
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

	/**
	 * Trace only; no state changes and nothing is sent to the client.
	 */
	public void DeviceClosed(ICCNDevice device, int reason)
	{
	  if ( MAServiceImpl.trace.serviceDebugTraceEnabled())
      {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " DeviceClosed() - device=" + device.getName() + "; Reason :"+reason);
      }
	}

    /**
     * Trace only; the new line is not opened or registered here.
     */
    public void LineAdded(ICCNDevice device, ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineAdded() - line=" + line.getName());
        }
    }

    /**
     * Trace only; ServiceMap and the line lists are not changed.
     */
    public void LineRemoved(ICCNDevice device, ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineRemoved() - line=" + line.getName());
        }
    }

    /**
     * Any line of this user coming into service marks the phone available, then the client is told
     * which device and line. The setter runs only on a change, so repeated events do not call it
     * again.
     */
    public void LineInService(ICCNLine line) {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "
                + this + " LineInService() - line=" + line.getName());
        }

        if (! getIsPhoneAvailable()) {
            setIsPhoneAvailable(true);
        }

        ICCNDevice device = line.getDevice();
        if (connection != null) {
            connection.sendMessage(
				new LineInServiceEvent(device.getName(), line.getName()));
        }
   }

    /**
     * Any single line going out of service marks the whole phone unavailable, even while other
     * lines remain in service.
     */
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

    /**
     * Event that signals a new call.
     * @param call ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo call information associated with this call
     * @param callState Integer state of the call
     * @param userData byte[] user data
     * @param auxiliaryData Integer auxiliary data
     * @param farEndpointCallManagerID Integer farEndpointCallManagerID
     * @param farEndpointType Integer type of the far endpoint
     */
    public void NewCall(ICCNCall call, ICCNCallInfo callInfo, int callState, byte[] userData, int auxiliaryData,
                        int farEndpointCallManagerID, int farEndpointType, String mediaDeviceName, int mediaRGID) {
        String ls = call.getLineName();
        // The client call ID doubles as the callMap key; getClientCallID shows its format.
        String callID = getClientCallID(call);

        currentCallState = callState;

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall()="+ls+" callID="+callID+"CallState="+callState);
        }

        // origin 7: consult call
        if (callInfo.getOrigin() == 7) {
			// The three branches differ only in the two flags of NewCallEvent: origin 7 sends
			// (true, false), origin 6 sends (false, true) and any other origin sends (false,
			// false).
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
				MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - consult call on line="+ls+" callID="+callID+"CallState="+callState);
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - consult call on line="+ls+" callID="+callID);
            }
            // The event reaches the client before the call is added to callMap, and it is skipped
            // entirely when no client is attached.
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        true, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        } // check against conference call
        else if (callInfo.getOrigin() == 6) {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" NewCall() - conference call on line="+ls+" callID="+callID);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, true, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+" NewCall() - call on line="+ls+" callID="+callID);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }

        // add this call to the map we maintain
        callMap.addCall(callID, call);

        // notify the manager if the call is on an assistant line
        if (assistantLines.isAsstLine(ls)) {
            // Only calls on assistant lines go to the owning manager; intercom and primary-line
            // calls stay with the assistant.
            notifyManagerNewCall(call, callInfo);
        }
        // Update PhoneDisplay
        if (!(callState == 5 ||  callState == 4 ||  callState == 9 || callState == 17)) {
            // A new call arriving in state 5, 4, 9 or 17 does not refresh the phone display; a
            // call in any other state does.
            updatePhoneDisplay();
        }
    }

    /**
     * Event that signals a change in call state.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param state Integer that indicates the new state of the call
     * @param cause Integer that indicates cause
     * @param fwdDestinationAddress String containing the forward destination address (optional).
     */
    public void CallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int state, int cause, String fwdDestinationAddress, String mediaDeviceName, int mediaRGID) {
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        // The switch runs on the state read from the call object, and the manager is later
        // notified with that same value.
        int callState = call.getState();
        String originalCalledParty = callInfo.getOriginalParty();

        currentCallState = callState;

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+" CallStateChanged() - line="+ls+" callID=" + callID + " callState="+ callState +" callState="+callState+" orignalCalled Party="+originalCalledParty);
        }

        // Each handled state maps to one client event; unlisted states send nothing, but the
        // manager is still notified after the switch.
        switch(callState)
        {
            case 10:
                // Held calls carry a sub-code taken from the hold reason: 1 when the reason is
                // TRANSFERREDCALL, 2 when it is CONFERENCE, 0 otherwise.
                if(callInfo.getReason() == TRANSFERREDCALL) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(this + "Sending Call Held Event for call -- " + callID + " Mark the call as TransferPending");
                    }

                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 1, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
                else if(callInfo.getReason() == CONFERENCE) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(this + "Sending Call Held Event for call -- " + callID + " Mark the call as ConferencePending");
                    }
                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 2, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
                else {
                    if (connection != null) {
                        connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 0, call.isRemoteInUse(), call.isPrivacyOn()));
                    }
                }
            break;
            // States 9, 8, 6 and 17 each send a full party snapshot, including presentation flags,
            // in their own event type.
            case 9:
                if (connection != null) {
                    connection.sendMessage(new CallProceedingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            case 8:
                if (connection != null) {
                    connection.sendMessage(new CallConnectedEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                  callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                  callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                  callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            case 6:
                if (connection != null) {
                    connection.sendMessage(new CallRingbackEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
               break;
            // State 1: the client hears of the drop, a disconnect is queued for the call, the
            // entry leaves callMap and the phone display is refreshed. The manager notification
            // after the switch still runs after the removal.
            case 1:
               if (connection != null) {
                   connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
               }
                // Generate CallDisconnectOperation
                if(call != null)
                {
                    try
                    {
                        // No response message is attached, so this disconnect is a CTI-side
                        // clean-up that the client is not answered for.
                        CTICallDisconnectOperation ctiDisconnectOperation = new CTICallDisconnectOperation(call);
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiDisconnectOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch(InterruptedException ie)
                    {
                        MAServiceImpl.trace.errorTrace(this+" handleCallDropRequest() - Exception while putting Call Disconnect request in the CTI Queue "+ie.getMessage());
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                        {
                            MAServiceImpl.trace.serviceDebugTrace(ie);
                        }
                    }
                }
                // Removed even when the queue put was interrupted, so the map does not keep a call
                // that was already reported as dropped.
                callMap.removeCall(callID);
                updatePhoneDisplay();
                break;
            // State 16 only reports the remote-in-use and privacy flags; the call stays mapped.
            case 16:
                if (connection != null) {
                  connection.sendMessage(new CallRemoteInUseEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            // State 14 sends a failure event only when cause is 1. Here the call stays in callMap
            // and no disconnect is queued, while ExistingCall removes the call and queues a
            // disconnect for the same case.
            case 14:
                if(cause == 1)
                {
                    if (connection != null) {
                        connection.sendMessage(new CallFailureEvent(call.getDeviceName(), call.getLineName(), callID, 1));
                    }
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("Call Placed to Invalid Destination -- "+this+" sending CTICallDisconnectOperation - callID="+callID);
                    }
                }
                break;
            case 17:
                if (connection != null) {
                    connection.sendMessage(new CallProgressingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                    callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                    callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                    callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
                break;
            default:
                break;
        }
        // Runs for every state, including state 1 after the call has left callMap.
        if (assistantLines.isAsstLine(ls)) {
            notifyManagerCallStateChanged(call, callInfo, callState);
        }
  }

    /**
     * Event that signals a change in call party info.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param callingPartyChanged boolean whether the calling party changed
     * @param calledPartyChanged boolean whether the called party changed
     * @param farEndPointType Integer type of the far endpoint
     */
    public void CallPartyInfoChanged(ICCNCall call, ICCNCallInfo callInfo, boolean callingPartyChanged,
                                     boolean calledPartyChanged, int farEndPointType) {
       String ls = call.getLineName();
       String callID = getClientCallID(call);
       String originalParty = callInfo.getCalledParty();
       String originalPartyName = callInfo.getCalledPartyName();
       // callState is read only to be passed on to the manager.
       int callState = call.getState();


       originalParty = callInfo.getOriginalParty();
       originalPartyName = callInfo.getOriginalPartyName();

       if(MAServiceImpl.trace.serviceDebugTraceEnabled())
       {
         MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " +this+ " CallPartyInfoChanged() - assistant line="+ls+" callID="+callID);
       }
       // The event carries the calling, called and original parties with their presentation flags
       // as CTI reports them now.
       if (connection != null) {
           connection.sendMessage(new CallPartyInfoChangedEvent(call.getDeviceName(), call.getLineName(), callID,
                                                            callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                            callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                            callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                            callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                            callInfo.getOriginalParty(), callInfo.getOriginalPartyName(), call.isRemoteInUse(), call.isPrivacyOn()));
       }
       // As with new calls, only assistant-line calls are passed to the manager.
       if (assistantLines.isAsstLine(ls)) {
            notifyManagerCallPartyInfoChanged(call, callInfo, callState);
       }
    }

    /**
     * Event that signals a change in call identifier.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param oldCallID CCNGlobalCallID old global call-id
     * @param newCallID CCNGlobalCallID new global call-id
     */
    public void GlobalCallIDChanged(ICCNCall call, ICCNCallInfo callInfo, CCNGlobalCallID oldCallID, CCNGlobalCallID newCallID) {
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " GlobalCallIDChanged() - assistant line="+ls+" callID="+callID);
        }
        // The client ID depends on the device name and CTI call ID, not on the global call ID, so
        // this puts the call handle back under the same key; the client is not told of the change.
        callMap.addCall(callID, call);
    }

    /**
     * Event that signals existing calls during CTIManager initialization.
     * @param call the ICCNCall call that this event relates to
     * @param callInfo ICCNCallInfo object that contains info related to call
     * @param state Integer that indicates the state of the call
     * @param userData byte[] of user data
     * @param auxiliaryData Integer auxiliary data
     * @param farEndpointCallManagerID Integer that indicates the farEndpointCallManagerID
     * @param farEndpointType Integer type of the far endpoint
     * @param cause Integer that indicates the cause
     * @param conferenceParties CCNParticipantInfo[] array of conference party info
     */
    public void ExistingCall(ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                        int farEndpointCallManagerID, int farEndpointType, int cause, CCNParticipantInfo[] conferenceParties,
                        String mediaDeviceName, int mediaRGID, boolean bTransmitting, boolean bReceiving, boolean bHolReversionDelivered) {
        // Replays a call that existed when monitoring began: a NewCallEvent as in NewCall, the
        // call is mapped, one event for its current state follows, and the manager is notified for
        // assistant lines. Unlike NewCall, the phone display is not refreshed here.
        String ls = call.getLineName();
        String callID = getClientCallID(call);
        int callState = call.getState();

        // Check to see if it is a consult or conference call
        if (callInfo.getOrigin() == 7) {
            // Origin decides the NewCallEvent flags exactly as in NewCall: 7 gives (true, false),
            // 6 gives (false, true), any other origin (false, false).
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - consult call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        true, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        } // check against conference call
        else if (callInfo.getOrigin() == 6) {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - conference call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, true, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- "+this+" ExistingCall() - call on line="+ls+" callID="+callID+" callState="+callState);
            }
            if (connection != null) {
                connection.sendMessage(new NewCallEvent(call.getDeviceName(), call.getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                                                        callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                                                        callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                        callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                        callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(),
                                                        callInfo.getOriginalParty(), callInfo.getOriginalPartyName(),
                                                        false, false, call.isRemoteInUse(), call.isPrivacyOn()));
            }
        }

        // add this call to the map we maintain
        callMap.addCall(callID, call);

        // Follow-up event for the current state. For states 1 and 14 the call added just above is
        // removed again, so a finished call does not stay in the map.
        switch(callState)
        {
            // Same hold sub-codes as CallStateChanged: 1 for TRANSFERREDCALL, 2 for CONFERENCE, 0
            // otherwise.
            case 10:
              if(callInfo.getReason() == TRANSFERREDCALL) {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 1, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
              else if(callInfo.getReason() == CONFERENCE) {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 2, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
              else {
                if (connection != null) {
                    connection.sendMessage(new CallHeldEvent(call.getDeviceName(), call.getLineName(), callID, 0, call.isRemoteInUse(), call.isPrivacyOn()));
                }
              }
            break;
            case 9:
                if (connection != null) {
                    connection.sendMessage(new CallProceedingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            case 8:
                if (connection != null) {
                    connection.sendMessage(new CallConnectedEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                  callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                  callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                  callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            case 6:
                if (connection != null) {
                    connection.sendMessage(new CallRingbackEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                   callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                   callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                   callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            // State 1 reports the drop and removes the call, but queues no disconnect.
            case 1:
                if (connection != null) {
                    connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                callMap.removeCall(callID);
            break;
            // State 14 reports a drop in every case; with cause 1 it also sends a failure event
            // and queues a disconnect before the call is removed.
            case 14:
                if (connection != null) {
                    connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call.getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
                }
                if(cause == 1)
                {
                    if (connection != null) {
                        connection.sendMessage(new CallFailureEvent(call.getDeviceName(), call.getLineName(), callID, 1));
                    }
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("Call Placed to Invalid Destination -- "+this+" sending CTICallDisconnectOperation - callID="+callID);
                    }
                    // Generate CallDisconnectOperation
                    if(call != null)
                    {
                        try
                        {
                            CTICallDisconnectOperation ctiDisconnectOperation = new CTICallDisconnectOperation(call);
                            EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiDisconnectOperation);
                            ctiOperationQueue.put(ctiQueueObject);
                        }
                        catch(InterruptedException ie)
                        {
                            MAServiceImpl.trace.errorTrace(this+" handleCallDropRequest() - Exception while putting Call Disconnect request in the CTI Queue "+ie.getMessage());
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                            {
                                MAServiceImpl.trace.serviceDebugTrace(ie);
                            }
                        }
                    }
                }
                callMap.removeCall(callID);
            break;
            case 17:
                if (connection != null) {
                    connection.sendMessage(new CallProgressingEvent(call.getDeviceName(), call.getLineName(), callID, callInfo.getCalledParty(),
                                                                    callInfo.getCalledPartyName(), callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                                                                    callInfo.getCallingPartyPi(), callInfo.getCallingPartyNamePi(),
                                                                    callInfo.getCalledPartyPi(), callInfo.getCalledPartyNamePi(), call.isRemoteInUse(), call.isPrivacyOn()));
                }
            break;
            default:
            break;
        }

        // Notify the manager if the call is on an assistant line
        if (assistantLines.isAsstLine(ls)) {
            // Called after any removal, so the manager learns of existing calls even when they are
            // already finished.
            notifyManagerExistingCall(call, callInfo);
        }
    }

  /**
   * Collects the lines of the device that are neither assistant lines nor the
   * intercom line. The line with the lowest instance becomes the primary DN.
   */
  private Vector getPrimaryLines() {
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " getPrimaryLines()");
    Vector primaryLineNames = new Vector();
    try {
      // min starts at Integer.MAX_VALUE so the first line always sets primaryDN. It is compared
      // for every line of the device, assistant and intercom lines included, not only the lines
      // collected as primary.
      int instance, min = Integer.MAX_VALUE;
      // The device is created through the provider on each call. Any exception, including one
      // part-way through the enumeration, ends the scan and returns the names collected so far.
      ICCNDevice device = ctiProvider.createDevice(deviceName);
      Enumeration lines = device.EnumerateLines();
      while (lines.hasMoreElements()) {
        ICCNLine line = (ICCNLine) lines.nextElement();
        String lineName = line.getName();
        // The intercom test uses string equality, so a null intercom DN never matches and no line
        // is excluded on that ground.
        if (!assistantLines.isAsstLine(lineName)
            && !lineName.equals(getIntercomDN())) {
          primaryLineNames.addElement(lineName);
          if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " getPrimaryLines() - line="
                                        + lineName + " is a primary line");
        }
        instance = line.getInstance();

        // Strictly less than: with equal instances the earlier line keeps primaryDN. Example:
        // instances 3, 1, 2 leave primaryDN on the second line.
        if (instance < min) {
          min = instance;
          primaryDN = lineName;
        }
      }
    } catch (Exception e) {
      MAServiceImpl.trace.errorTrace("Exception while getting the lines on device "
                           + deviceName + " " + e);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
    }
    return primaryLineNames;
  }

  /**
   * CTIEventHandler -- CallClosed() -- reports the dropped call to the client,
   * removes it from the call map and notifies the manager.
   */
  public void CallClosed(ICCNCall call, CCNCallID ccnCallID,
      CCNGlobalCallID ccnGlobalCallID, int reason) {

    String lineName = call.getLineName();
    // Uses the CCNCallID delivered with the event, not call.getCallID(), to build the map key.
    String callID = getClientCallID(call, ccnCallID);

    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " CallClosed() - "
                                  + "line=" + lineName + " callID=" + callID);

    // Tell the manager so that he can build the assistantcallmap.
    if (isLoggedIn()) {
      if (connection != null)
        connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call
            .getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
      // Removal and manager notice happen only inside the logged-in check; when the user is logged
      // out the callMap entry stays.
      callMap.removeCall(callID);
      notifyManagerCallClosed(call, ccnCallID);
    }
  }

  /**
   * CTIEventHandler -- LineTransferEndedEvent -- fired when a transfer ends.
   */
  public void LineTransferEndedEvent(ICCNLine line, int transactionID,
      boolean success, boolean bRemoteInUse, ICCNCall[] idleCalls) {

    success = false; 
    if (success != false) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " LineTransferEndedEvent()"
                                    + " - line=" + line.getName()
                                    + " Transfer failed - sending message "
                                    + "to the client");
      }
      if (connection != null) {
        connection.sendMessage(new FailureEvent(this.getDeviceName(), line
            .getName(), 2));
      }

    }
  } // end LineTransferEndedEvent()

  /**
   * CTIEventHandler -- LineConferenceEndedEvent() -- fired when a conference ends.
   */
  public void LineConferenceEndedEvent(ICCNLine line, int transactionID,
      boolean success, boolean bRemoteInUse, ICCNCall[] idleCalls) {

    success = false; 

    if (success != false) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " LineConferenceEndedEvent()"
                                    + " - line=" + line.getName()
                                    + " Transfer failed - sending message "
                                    + "to the client");
      }
      if (connection != null) {
        connection.sendMessage(new FailureEvent(this.getDeviceName(), line
            .getName(), 3));
      }

    }

  } // end LineConferenceEndedEvent()

  /**
   * CTIEventHandler -- CallPrivacyChangedEvent
   */
  public void CallPrivacyChangedEvent(ICCNCall call, String callingParty,
      String callingPartyName, String calledParty, String calledPartyName,
      String unModifiedCallingParty, String unModifiedCalledParty, int reason,
      boolean callingPi, boolean callingNamePi, boolean calledPi,
      boolean calledNamePi) {
    String lineName = call.getLineName();
    String callID = getClientCallID(call);

    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " CallPrivacyChangedEvent() - "
                                  + "line=" + lineName + " callID=" + callID);

    // Only the call's current privacy flag is sent; the party strings passed with the event are
    // not forwarded.
    if (isLoggedIn()) {
      if (connection != null) {
        connection.sendMessage(new CallPrivacyChangedEvent(call
            .getDeviceName(), call.getLineName(), callID, call.isPrivacyOn()));
      }
    } // end if
  }

  /**
   * Prints a named value to the init trace.
   */
  public void debugStringArray(String name, String value) {
    // A null value prints as an empty line rather than the text null.
    if (value == null) {
      value = "";
    }

    MAServiceImpl.initTracePrintln(name + ": ");
    MAServiceImpl.initTracePrintln(value);
    MAServiceImpl.initTracePrintln("\n");
  }

  /**
   * handleDesktopLogin
   */
  public void desktopLogin(Connection connection) {
    // Only sets the desktop and logged-in flags; lines are opened later, when the client sends its
    // init-complete request.
    setDesktopAuthenticated(true);
    setLoggedIn(true);
  }
  
  /**
   * handlephoneLogin
   */
  public void phoneLogin() {
    // Phone login makes the assistant available at once, then opens its lines. A failed user
    // lookup and a failed line open are only traced, so the caller gets no error for those two
    // cases.
    setphoneAuthenticated(true);
    setLoggedIn(true);
    setIsAvailable(true);
    
    try {
      MAData.getUser(userID);
    } catch (MADataException ex) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "MADataException, GetUser()");
    } catch (UserNotFoundException ex) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "UserNotFoundException, GetUser()");
    }

    try {
      // handleAssistantInit rethrows only while a client connection exists, so on a phone-only
      // login an open failure does not reach the catch below.
      handleAssistantInit();
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "MADataException while opening assistant lines on a phone");
    }
  }
  

  /**
   * handleAsstAuthenticateRequest
   */
  public void handleAsstAuthenticateRequest(int sequenceNumber, String userID,
      String password) {
    // Desktop password login. On success the flags are set, AuthenticateResponse is sent, the
    // connection is registered with ConnectionManager and this user leaves the connect audit list.
    // On failure FailureResponse code 2 is sent. Both paths send on the connection field, so a
    // connection must be attached first.
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleAsstAuthenticateRequest()");

    // Stays false when authenticateWithPassword throws, so a directory error is answered like a
    // wrong password.
    boolean authenticate = false;
    try {
      authenticate = authenticateWithPassword(userID, password);
    } catch (MADirException me) {
      MAServiceImpl.trace.errorTrace(this + " handleAsstAuthenticateRequest() - "
                           + "Caught MADirException while Authenticating Assistant" + me);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(me);
    }

    if (authenticate) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "authenticated");

      setDesktopAuthenticated(true);
      setLoggedIn(true);

      connection.sendMessage(new AuthenticateResponse(sequenceNumber));
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "starting heartbeat thread");
      // Registered only after the response has been sent.
      ConnectionManager.addConnection(connection);
      MAServiceImpl.removeConnectAuditList(this);
    } else { // authenticateWithPassword returned false
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "failed authentication");
      connection.sendMessage(new FailureResponse(sequenceNumber,
          2,
          "authenticationNotVerifiedError"));
    }
  }

  /**
   * handleAsstphoneAuthenticateRequest
   */
  public boolean handleAsstphoneAuthenticateRequest(String userID, String pin) {
    // PIN login from the phone. A true result means phoneLogin has already run, so the assistant
    // is marked available and its lines have been opened as far as possible; false means nothing
    // changed. Directory errors are traced and give false.
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(" Phone REQUEST -- " + this
                                  + " handleAsstphoneAuthenticateRequest()");

    boolean authenticate = false;
    try {
      authenticate = authenticateWithPin(userID, pin);
    } catch (MADirException me) {
      MAServiceImpl.trace.errorTrace(this + " handleAsstphoneAuthenticateRequest() - "
                           + "Caught MADirException while Assistant phone authentication" + me);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(me);
    }

    if (authenticate) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstphoneAuthenticateRequest() - "
                                    + "authenticated");
      phoneLogin();
      return true;
    } else { // authenticateWithPin returned false
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "failed authentication");
      return false;
    }
  }

  public void handleAssistantDataRequest(AssistantDataRequest request) {
    // Recomputes primaryLines on every request, which also resets primaryDN to the lowest-instance
    // line, then sends the assistant's lines, divert target and both language values in one
    // response.
    int sequenceNumber = request.sequenceNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleAssistantDataRequest()");

    // lots of data to send to the client.
    primaryLines = getPrimaryLines();
    // The vector is copied into an array in enumeration order, so primaryLineNumbers matches
    // primaryLines index by index.
    String[] primaryLineNumbers = new String[primaryLines.size()];
    Enumeration enumeration = primaryLines.elements();
    int i = 0;
    while (enumeration.hasMoreElements()) {
      primaryLineNumbers[i] = (String) enumeration.nextElement();
      ++i;
    }

    int numberOfPrimaryLines = primaryLineNumbers.length;

    // Assistant line numbers come in configuration order from AssistantLines.
    String[] asstLineNumbers = assistantLines.getAsstLineNumbers();
    int numberOfAsstLines = asstLineNumbers.length;
    // Copy the information to the proxy
    connection.sendMessage(new AssistantDataResponse(sequenceNumber, this
        .getUserID(), this.getName(), this.getDeviceName(), this
        .getIntercomDN(), numberOfAsstLines, asstLineNumbers,
        numberOfPrimaryLines, primaryLineNumbers, this.getImmediateDivertTarget()
            .getTargetType(), this.getImmediateDivertTarget()
            .getTargetNumber(), this.getLanguage(2),
        this.getLanguage(1), this.isSharedLineAssistant()));
  }

  /**
   * Function: getAsstLine
   */
  public AsstLine getAsstLine(String lineNumber) {

    // Returns null for a number that is not an assistant line.
    return assistantLines.getAsstLineForAsstLineNumber(lineNumber);

  }

  /**
   * handleManagerDataRequest
   */
  public void handleManagerDataRequest(ManagerDataRequest request) {
    // Answers with the manager behind one assistant line and that manager's configured assistants.
    // An unknown line or an unresolved manager gives FailureResponse code 1; a lookup error for
    // any configured assistant aborts the whole reply, with code 1 for a data error and 3 for a
    // missing user.
    int sequenceNumber = request.sequenceNumber;
    String asstLineNumber = request.lineNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleManagerDataRequest()" + " - for assistant Line ="
                                  + asstLineNumber);

    AsstLine asstLine = assistantLines
        .getAsstLineForAsstLineNumber(asstLineNumber);
    if (asstLine != null) {
      Manager manager = asstLine.getManager();
      if (manager != null) {
        String managerID = manager.getUserID();
        String managerName = manager.getName();
        String deviceName = manager.getDeviceName();
        String intercomDN = manager.getIntercomDN();
        String managerLineNumber = asstLine.getMgrLine();
        int numberOfAssistants = 0;

        Vector configuredAssistantsUserIDs = manager
            .getConfiguredAssistantsUserIDs();
        // Both arrays are sized for every configured ID. Any failed lookup returns early, so i
        // equals that size whenever the response is sent.
        String[] userIDs = new String[configuredAssistantsUserIDs.size()];
        String[] userNames = new String[configuredAssistantsUserIDs.size()];

        // Collect the user IDs and names of the configured assistants.
        int i = 0;
        String userID;
        Assistant asst;
        String userName;

        Enumeration e = configuredAssistantsUserIDs.elements();
        while (e.hasMoreElements()) {
          userID = (String) e.nextElement();
          asst = null;
          try {
            // The cast assumes every configured assistant ID resolves to an Assistant.
            asst = (Assistant) MAData.getUser(userID);
            userName = asst.getName();
            userIDs[i] = userID;
            userNames[i] = userName;
            i++;
          } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace("" + this + " handleManagerDataRequest() - "
                                 + "MADataException " + mde.getMessage());
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace(mde);

            if (connection != null) {
              connection.sendMessage(new FailureResponse(sequenceNumber,
                  1, mde.getMessage()));
            }
            return;
          } catch (UserNotFoundException ue) {
            MAServiceImpl.trace.errorTrace(""
                                 + this
                                 + " handleManagerDataRequest() - "
                                 + "UserNotFoundException "
                                 + ue.getMessage());
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace(ue);

            if (connection != null) {
              connection
                  .sendMessage(new FailureResponse(sequenceNumber,
                      3,
                      "handleManagerDataRequest:One of the Configured Assistants is null"));
            }
            return;
          }

        }
        numberOfAssistants = i;

        // The default assistant is sent as an ID only; the client can match it against the userIDs
        // array.
        String defaultAssistantUserID = manager
            .getDefaultAssistantUserID();
        // Copy the information to the proxy
        connection.sendMessage(new ManagerDataResponse(sequenceNumber,
            managerID, managerName, deviceName, intercomDN,
            managerLineNumber, numberOfAssistants, userIDs, userNames,
            defaultAssistantUserID));

      } // end if mgr != null
      else {
        // The manager could not be resolved from the line's manager ID; the reply uses the same
        // code 1 as an unknown line.
        connection.sendMessage(new FailureResponse(sequenceNumber,
            1, "Could'nt get Manager Data"));

      }
    } else {
      connection.sendMessage(new FailureResponse(sequenceNumber,
          1, "Could'nt get Asstistant Data"));
    }
  }

  /**
   * handleAssistantInit Complete -- opens the assistant, intercom and primary
   * lines and reports completion to the client.
   */
  public void handleAssistantInitCompleteRequest(
      AssistantInitCompleteRequest request) {
    // Opens the lines, replays mapped calls to the client when the phone is logged in, and ends
    // with AssistantInitCompleteResponse. An open failure sends FailureResponse code 1 first, so
    // the client then receives both messages.
    int sequenceNumber = request.sequenceNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " AssistantInitCompleteRequest()");

    try {
      // Calls are replayed only with a phone login active and a connection attached; otherwise
      // callMap is left as is.
      handleAssistantInit();
      // send over active call data.
      if (phoneAuthenticated && connection != null) {
        updateActiveCallsToConsole();
      }
      
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
      connection.sendMessage(new FailureResponse(sequenceNumber,
          1, "Could'nt Open The lines"));
    }
    connection.sendMessage(new AssistantInitCompleteResponse(sequenceNumber));
  }

  /**
   * Sends a NewCallEvent for every call in callMap, with the same consult and conference flag
   * pairs as NewCall. No state event follows, so the client learns of the calls but not their
   * current state.
   */
  protected void updateActiveCallsToConsole() {
    // Update console with any current conf or consult calls
    if (!callMap.isEmpty()) {
      ICCNCallInfo callInfo;
      Enumeration e = callMap.callIDS();
      while (e.hasMoreElements()) {
        // The try wraps one call at a time, so an exception on one call, for example from getInfo,
        // is ignored and the loop moves to the next ID.
        try {
          String callID = (String) e.nextElement();
          ICCNCall call = callMap.getCall(callID);
          callInfo = call.getInfo();

          if (callInfo.getOrigin() == 7) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - consult call on line="
                                          + call.getLineName() + " callID="
                                          + callID + "CallState="
                                          + call.getState());
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - consult call on line="
                                          + call.getLineName() + " callID="
                                          + call.getState());
            }
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), true, false,
                  call.isRemoteInUse(), call.isPrivacyOn()));
            }
          } else if (callInfo.getOrigin() == 6) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - conference call on line="
                                          + call.getLineName() + " callID="
                                          + callID);
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), false, true,
                  call.isRemoteInUse(), call.isPrivacyOn()));
            }
          } else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - call on line="
                                          + call.getLineName() + " callID="
                                          + callID);
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), false, false, call
                      .isRemoteInUse(), call.isPrivacyOn()));
            }
          }
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Opens the assistant, intercom and primary lines. Failures are only
   * rethrown when a client connection exists.
   */
  synchronized public void handleAssistantInit() throws MADataException {
    // Primary lines are computed only the first time, or again after updateAttributes has reset
    // the list.
    if (primaryLines == null) {
      primaryLines = getPrimaryLines();
    }

    // One try covers all three steps: if openAsstLines throws, the intercom and primary lines are
    // not opened either.
    try {
      openAsstLines();
      openIntercomLine();
      openPrimaryLines();
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
      // Without a connection the error ends here, which lets phoneLogin continue without seeing
      // it.
      if (connection != null)
        throw e;
    }
  }

  /**
   * handleLineInServiceManager
   */
  public void handleLineInServiceManager(ICCNLine line) {
    // For a manager line, only the client is told; unlike LineInService, phone availability is not
    // changed.
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " handleLineInServiceManager() - "
                                  + "for line=" + line.getName());
    // Send a message to the client notifying this event
    ICCNDevice device = line.getDevice();
    if (connection != null)
      connection.sendMessage(new LineInServiceEvent(device.getName(), line
          .getName()));
  }

  /**
   * handleLineOutOfServiceManager
   */
  public void handleLineOutOfServiceManager(ICCNLine line) {
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " handleLineOutOfServiceManager() - "
                                  + "for line=" + line.getName());
    // Same relay for out-of-service; phone availability is again left unchanged.
    ICCNDevice device = line.getDevice();
    if (connection != null)
      connection.sendMessage(new LineOutOfServiceEvent(device.getName(), line
          .getName()));
  }

	public void handleNewCallManager(ICCNCall call,
									 ICCNCallInfo callInfo) {
		// Manager-line calls are reported with both flags false whatever their origin, and this
		// method does not add the call to callMap, so request handlers that look up callMap do not
		// find it through this path.
		String callID = getClientCallID(call);
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleNewCallManager() - callID=" + callID + " line=" + call.getLineName());
		}
		// send notification event to client
		if (connection != null) {
			connection.sendMessage(new NewCallEvent(call.getDeviceName(),
								   call.getLineName(),
								   callID,
								   String.valueOf(call.getGlobalCallID().callID),
								   callInfo.getCalledParty(),
								   callInfo.getCalledPartyName(),
								   callInfo.getCallingParty(),
								   callInfo.getCallingPartyName(),
								   callInfo.getCallingPartyPi(),
								   callInfo.getCallingPartyNamePi(),
								   callInfo.getCalledPartyPi(),
								   callInfo.getCalledPartyNamePi(),
								   callInfo.getOriginalParty(),
								   callInfo.getOriginalPartyName(),
								   false,
								   false,
								   call.isRemoteInUse(),
								   call.isPrivacyOn()));
		}
	}

	public void handleExistingCallManager(ICCNCall call,
					      ICCNCallInfo callInfo) {
		// Sends a NewCallEvent and then one event for the call's current state, as ExistingCall
		// does, but without touching callMap or queueing a disconnect. State 16 has no case here,
		// while handleCallStateChangedManager reports it.
		String callID = getClientCallID(call);
		int callState = call.getState();
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleExistingCallManager() - line=" + call.getLineName() + " callID=" + callID + " callState=" + callState);
		}

		// send a new call indication to the client
		if (connection != null) {
			connection.sendMessage(new NewCallEvent(call.getDeviceName(),
								   call.getLineName(),
								   callID,
								   String.valueOf(call.getGlobalCallID().callID),
								   callInfo.getCalledParty(),
								   callInfo.getCalledPartyName(),
								   callInfo.getCallingParty(),
								   callInfo.getCallingPartyName(),
								   callInfo.getCallingPartyPi(),
								   callInfo.getCallingPartyNamePi(),
								   callInfo.getCalledPartyPi(),
								   callInfo.getCalledPartyNamePi(),
								   callInfo.getOriginalParty(),
								   callInfo.getOriginalPartyName(),
								   false,
								   false,
								   call.isRemoteInUse(),
								   call.isPrivacyOn()));
		}

		// send an event reflecting the current state of this call
		switch (callState) {
		case 1:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
						call.getLineName(),
						callID,
						call.isRemoteInUse(),
						call.isPrivacyOn()));
			}
			break;
		case 6:
			if (connection != null) {
				connection.sendMessage(new CallRingbackEvent(call.getDeviceName(),
											 call.getLineName(),
											 callID,
											 callInfo.getCalledParty(),
											 callInfo.getCalledPartyName(),
											 callInfo.getCallingParty(),
											 callInfo.getCallingPartyName(),
											 callInfo.getCallingPartyPi(),
											 callInfo.getCallingPartyNamePi(),
											 callInfo.getCalledPartyPi(),
											 callInfo.getCalledPartyNamePi(),
											 call.isRemoteInUse(),
											 call.isPrivacyOn()));
			}
			break;
		case 9:
			if (connection != null) {
				connection.sendMessage(new CallProceedingEvent(call.getDeviceName(),
											   call.getLineName(),
											   callID,
											   callInfo.getCalledParty(),
											   callInfo.getCalledPartyName(),
											   callInfo.getCallingParty(),
											   callInfo.getCallingPartyName(),
											   callInfo.getCallingPartyPi(),
											   callInfo.getCallingPartyNamePi(),
											   callInfo.getCalledPartyPi(),
											   callInfo.getCalledPartyNamePi(),
											   call.isRemoteInUse(),
											   call.isPrivacyOn()));
			}
			break;
		case 8:
			if (connection != null) {
				connection.sendMessage(new CallConnectedEvent(call.getDeviceName(),
										  call.getLineName(),
										  callID,
										  callInfo.getCalledParty(),
										  callInfo.getCalledPartyName(),
										  callInfo.getCallingParty(),
										  callInfo.getCallingPartyName(),
										  callInfo.getCallingPartyPi(),
										  callInfo.getCallingPartyNamePi(),
										  callInfo.getCalledPartyPi(),
										  callInfo.getCalledPartyNamePi(),
										  call.isRemoteInUse(),
										  call.isPrivacyOn()));
			}
			break;
		case 14:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
						call.getLineName(),
						callID,
						call.isRemoteInUse(),
						call.isPrivacyOn()));
			}
			break;
		// Same hold sub-codes as the assistant-line handlers: 1 for TRANSFERREDCALL, 2 for
		// CONFERENCE, 0 for any other reason.
		case 10:
			{
				// held, monitored or monitored with work, by the hold reason
				if (callInfo.getReason() == TRANSFERREDCALL) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     1,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else if (callInfo.getReason() == CONFERENCE) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     2,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     0,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				}
			}
			break;
		case 17:
			if (connection != null) {
				connection.sendMessage(new CallProgressingEvent(call.getDeviceName(),
						  call.getLineName(),
						  callID,
						  callInfo.getCalledParty(),
						  callInfo.getCalledPartyName(),
						  callInfo.getCallingParty(),
						  callInfo.getCallingPartyName(),
						  callInfo.getCallingPartyPi(),
						  callInfo.getCallingPartyNamePi(),
						  callInfo.getCalledPartyPi(),
						  callInfo.getCalledPartyNamePi(),
						  call.isRemoteInUse(),
						  call.isPrivacyOn()));
			}
			break;
		}
	}

	public void handleCallStateChangedManager(ICCNCall call,
						  ICCNCallInfo callInfo,
						  int state) {
		// Forwards the manager-line state as an event, reading the state from the call object,
		// then decides on a phone display refresh from this assistant's own mapped calls.
		String callID = getClientCallID(call);
		int callState = call.getState();
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallStateChangedManager() - line=" + call.getLineName() + " callID=" + callID + " callState=" + callState);
		}

		switch (callState) {
		case 1:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
								    call.getLineName(),
								    callID,
								    call.isRemoteInUse(),
								    call.isPrivacyOn()));
			}
			break;
		case 6:
			if (connection != null) {
				connection.sendMessage(new CallRingbackEvent(call.getDeviceName(),
								 call.getLineName(),
								 callID,
								 callInfo.getCalledParty(),
								 callInfo.getCalledPartyName(),
								 callInfo.getCallingParty(),
								 callInfo.getCallingPartyName(),
								 callInfo.getCallingPartyPi(),
								 callInfo.getCallingPartyNamePi(),
								 callInfo.getCalledPartyPi(),
								 callInfo.getCalledPartyNamePi(),
								 call.isRemoteInUse(),
								 call.isPrivacyOn()));
			}
			break;
		case 9:
			if (connection != null) {
				connection.sendMessage(new CallProceedingEvent(call.getDeviceName(),
								       call.getLineName(),
								       callID,
								       callInfo.getCalledParty(),
								       callInfo.getCalledPartyName(),
								       callInfo.getCallingParty(),
								       callInfo.getCallingPartyName(),
								       callInfo.getCallingPartyPi(),
								       callInfo.getCallingPartyNamePi(),
								       callInfo.getCalledPartyPi(),
								       callInfo.getCalledPartyNamePi(),
								       call.isRemoteInUse(),
								       call.isPrivacyOn()));
			}
			break;
		case 8:
			if (connection != null) {
				connection.sendMessage(new CallConnectedEvent(call.getDeviceName(),
								      call.getLineName(),
								      callID,
								      callInfo.getCalledParty(),
								      callInfo.getCalledPartyName(),
								      callInfo.getCallingParty(),
								      callInfo.getCallingPartyName(),
								      callInfo.getCallingPartyPi(),
								      callInfo.getCallingPartyNamePi(),
								      callInfo.getCalledPartyPi(),
								      callInfo.getCalledPartyNamePi(),
								      call.isRemoteInUse(),
								      call.isPrivacyOn()));
			}
			break;
		case 14:
			if (connection != null) {
				connection.sendMessage(new CallDroppedEvent(call.getDeviceName(),
								    call.getLineName(),
								    callID,
								    call.isRemoteInUse(),
								    call.isPrivacyOn()));
			}
			break;
		case 10:
			{
				// held, monitored or monitored with work, by the hold reason
				if (callInfo.getReason() == TRANSFERREDCALL) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     1,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else if (callInfo.getReason() == CONFERENCE) {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     2,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				} else {
					if (connection != null) {
						connection.sendMessage(new CallHeldEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     0,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
					}
				}
			}
			break;
		case 17:
			if (connection != null) {
				connection.sendMessage(new CallProgressingEvent(call.getDeviceName(),
						  call.getLineName(),
						  callID,
						  callInfo.getCalledParty(),
						  callInfo.getCalledPartyName(),
						  callInfo.getCallingParty(),
						  callInfo.getCallingPartyName(),
						  callInfo.getCallingPartyPi(),
						  callInfo.getCallingPartyNamePi(),
						  callInfo.getCalledPartyPi(),
						  callInfo.getCalledPartyNamePi(),
						  call.isRemoteInUse(),
						  call.isPrivacyOn()));
			}
			break;
		case 16:
			if (connection != null) {
				connection.sendMessage(new CallRemoteInUseEvent(call.getDeviceName(),
									    call.getLineName(),
									    callID,
									    call.isRemoteInUse(),
									    call.isPrivacyOn()));
			}
			break;
		}
		
		MAServiceImpl.trace.serviceDebugTrace("Calling Update Phone Display for handleCallStateChangedManager");
		// An empty callMap always refreshes. Otherwise the refresh happens only when the event's
		// call was not handed over by this assistant and one of this assistant's mapped calls has
		// the event call's called or calling party as its original party.
		if (callMap.isEmpty()) {
			// no calls left, reset phone display
			updatePhoneDisplay();
		}
		else {
			if (!isCallTransferedFromAssistant(callInfo)
					&& isActiveCallPresentForThisManager(callInfo)) {
				updatePhoneDisplay();
			}
		}
	}
	
	protected boolean isCallTransferedFromAssistant(ICCNCallInfo callInfo) {
		if (callInfo != null) {
			MAServiceImpl.trace.serviceDebugTrace("Called Party: " + callInfo.getCalledParty());
			MAServiceImpl.trace.serviceDebugTrace("Calling Party: " + callInfo.getCallingParty());
			if (!assistantLines.isAsstLine(callInfo.getCallingParty())) {
				return false;
			}
			// Looked up by manager line number, so the called party must be a manager line known
			// to this assistant.
			AsstLine asstLine = assistantLines.getAsstLineForMgrLineNumber(callInfo.getCalledParty());
			if (asstLine != null) {
				Manager mgr = asstLine.getManager();
				if (mgr != null) {
					// Compared by identity, so another Assistant object for the same user ID does
					// not count.
					Assistant temp = mgr.getSelectedAssistant();
					if (temp == this) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Scans mapped calls for one whose original party equals, ignoring case, the event call's
	 * called party or else its calling party. Example: a mapped call with original party 1001
	 * matches an event whose called party is 1001. Any exception during the scan ends it with
	 * false.
	 */
	protected boolean isActiveCallPresentForThisManager(ICCNCallInfo callInfo) {
		Enumeration e = callMap.callIDS();
		while (e.hasMoreElements()) {
			try {
				String callId = (String) e.nextElement();
				ICCNCall icall = callMap.getCall(callId);
				if (icall == null) {
					continue;
				}
				ICCNCallInfo icinfo = icall.getInfo();
				String asstProxyLineNumber = icinfo.getOriginalParty();
				MAServiceImpl.trace.serviceDebugTrace("asstProxyLineNumber: " + asstProxyLineNumber);
				MAServiceImpl.trace.serviceDebugTrace("Called Party: " + callInfo.getCalledParty());
				MAServiceImpl.trace.serviceDebugTrace("Calling Party: " + callInfo.getCallingParty());
				// Calls without an original party cannot match and are passed over.
				if (asstProxyLineNumber == null) {
					continue;
				}
				if (callInfo.getCalledParty() != null && asstProxyLineNumber.equalsIgnoreCase(callInfo.getCalledParty())) {
					return true;
				}
				else if (callInfo.getCallingParty() != null && asstProxyLineNumber.equalsIgnoreCase(callInfo.getCallingParty())) {
					return true;
				}
			}
			catch (Exception ex) {
				return false;
			}
		}
		
		return false;
	}
	
	public void handleCallPartyInfoChangedManager(ICCNCall call,
						      String callingParty,
						      String callingPartyName,
						      String calledParty,
						      String calledPartyName) {
		// Party numbers and names come from the caller; the original party and presentation flags
		// are read again from the call. If that read fails, the original party falls back to the
		// called party and every presentation flag stays true.
		String callID = getClientCallID(call);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallPartyInfoChangedManager() - line=" + call.getLineName() + " callID=" + callID);
		}

		// send notification event to client
		String originalParty = calledParty;
		String originalPartyName = calledPartyName;
		boolean callingPartyPi = true;
		boolean callingPartyNamePi = true;
		boolean calledPartyPi = true;
		boolean calledPartyNamePi = true;
		try {
			ICCNCallInfo callInfo = call.getInfo();
			originalParty = callInfo.getOriginalParty();
			originalPartyName = callInfo.getOriginalPartyName();
			callingPartyPi = callInfo.getCallingPartyPi();
			callingPartyNamePi = callInfo.getCallingPartyNamePi();
			calledPartyPi = callInfo.getCalledPartyPi();
			calledPartyNamePi = callInfo.getCalledPartyNamePi();
		} catch (CCNException cce) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Caught an exception while getting original party: " + cce);
			}
		}
		
		if (connection != null) {
			connection.sendMessage(new CallPartyInfoChangedEvent(call.getDeviceName(),
								     call.getLineName(),
								     callID,
								     callingParty,
								     callingPartyName,
								     calledParty,
								     calledPartyName,
								     callingPartyPi,
								     callingPartyNamePi,
								     calledPartyPi,
								     calledPartyNamePi,
								     originalParty,
								     originalPartyName,
								     call.isRemoteInUse(),
								     call.isPrivacyOn()));
		}
	}

	/**
	 * Only the current privacy flag of the call is forwarded to the client.
	 */
	public void handleCallPrivacyChangedManager(ICCNCall call) {
		String callID = getClientCallID(call);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " handleCallPrivacyChangedManager() - line=" + call.getLineName() + " callID=" + callID);
		}

		// send notification event to client
		if (connection != null) {
			connection.sendMessage(new CallPrivacyChangedEvent(call.getDeviceName(),
									call.getLineName(),
									callID,
									call.isPrivacyOn()));
		}
	}
	

	public void handleMakeCallRequest(Request request) {
		// Places a call directly from the named line, not through the CTI queue, and answers right
		// after Connect returns. If the device or the line is not found, no reply of any kind is
		// sent.
		MakeCallRequest makeCallRequest = (MakeCallRequest) request;
		int sequenceNumber = makeCallRequest.sequenceNumber;
		String callingAddress = makeCallRequest.callingAddress;
		String calledAddress = makeCallRequest.destAddress;
		
		// Dial rules apply only when the client says the number is not already dialable.
		if (!makeCallRequest.isDialable)
			calledAddress = MAData.applyDialRulesTo(calledAddress);
		
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " handleMakeCallRequest() - callingAddress=" + callingAddress + " calledAddress=" + calledAddress);
		}

		CCNGlobalCallID globalCallID = null;

		try {
			// A fresh global call ID is created before the device lookup, even when no call is
			// placed in the end.
			globalCallID = ctiProvider.createGlobalCallID();
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			if (device != null) {
				ICCNLine line = device.GetLine(callingAddress);
				if (line != null) {
					byte[] userData = makeCallRequest.userData;
					
					// Placed with no RTP destination and an empty string argument, the same
					// argument set used for intercom calls.
					line.Connect(globalCallID,
								 callingAddress,
								 calledAddress,
								 userData,
								 false,
								 null,
								 0,
								 "",
								 0);
					if (connection != null) {
						connection.sendMessage(new MakeCallResponse(sequenceNumber));
					}
				}
			}
		} catch (CCNException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeCallRequest() - CCNException " + e.getHResult());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			
			// One specific HResult value is reported as failure code 7; every other CTI error
			// gives code 6.
			if (e.getHResult() == -1932787705) {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 7, e.getMessage()));
				}
			}
			else {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 6, e.getMessage()));
				}
			}
		}
	}

	/*
	 * Each exception maps to its own failure code, so that a missing manager
	 * or line mapping is reported to the client distinctly.
	 */
	public void handleMakeIntercomCallRequest(Request request) {
		MakeIntercomCallRequest makeIntercomCallRequest = (MakeIntercomCallRequest) request;
		int sequenceNumber = makeIntercomCallRequest.sequenceNumber;
		String managerID = makeIntercomCallRequest.managerID;
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this + " handleMakeIntercomCallRequest() - managerID " + managerID);
		}
		
		try {
			// A null ID comes back when the calling line is not on the device; the response is
			// still sent and carries null.
			String globalCallID = handleInterComCallRequest(managerID);
			if (connection != null) {
				connection.sendMessage(new MakeIntercomCallResponse(sequenceNumber, managerID, globalCallID));
			}
		} catch (MADataException mde) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - MADataException " + mde.getMessage());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(mde);
			}
			if (connection != null) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 1, mde.getMessage()));
			}
			return;
		} catch (UserNotFoundException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - UserNotFoundException " + e.getMessage());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			if (connection != null) {
				connection.sendMessage(new FailureResponse(sequenceNumber, 3, "handleMakeIntercomCallRequest:Manager is null"));
			}
			return;
		} catch (CCNException e) {
			MAServiceImpl.trace.errorTrace("" + this + " handleMakeIntercomCallRequest() - CCNException " + e.getHResult());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
			if (e.getHResult() == -1932787705) {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 7, e.getMessage()));
				}
			}
			else {
				if (connection != null) {
					connection.sendMessage(new FailureResponse(sequenceNumber, 6, e.getMessage()));
				}
			}
		}
		
	}
	
		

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
            // Errors are traced and rethrown unchanged, so handleMakeIntercomCallRequest can pick
            // the failure code.
            manager = (Manager) MAData.getUser(managerID);
        } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace (
					new StringBuffer().append(this).append(" handleInterComCallRequest() - MADataException ")
                    .append(mde.getMessage()).toString());

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (mde);
            }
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

        // The manager's intercom DN is dialled. The calling line is this assistant's primary DN
        // when one is known, else its intercom DN.
        String calledAddress = manager.getIntercomDN();
        String deviceName = getDeviceName();
        String callingAddress = getIntercomDN();
        if (getPrimaryDN() != null){
        	callingAddress = getPrimaryDN();
        	
        }

        CCNGlobalCallID globalCallID = null;

        try {
            globalCallID = ctiProvider.createGlobalCallID();
            ICCNDevice device = ctiProvider.getDevice(deviceName);

            Enumeration lines = device.EnumerateLines();

            // Lines are matched by exact name; the first match places the call and returns, so
            // later lines are not examined.
            while (lines.hasMoreElements()) {
                ICCNLine line = (ICCNLine) lines.nextElement();

                if (line.getName().equals(callingAddress)) {
                    byte[] userData = null;
                    boolean rtpDestinationSpecified = false;
                    byte[] rtpDestAddress = null;
                    int rtpDestPort = 0;
                    line.Connect(globalCallID, callingAddress, calledAddress,
                        userData, rtpDestinationSpecified, rtpDestAddress,
                        rtpDestPort, "", 0);

                    // Only the callID field of the global call ID is returned, as a decimal
                    // string.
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

        // Reached when no line of the device carries the calling address; no call has been placed.
        return null;
    }

    /**
     * Handle a Set Immediate Diversion request from the client.
     * Data is updated in the database/directory.
     */
    public void handleImmediateDivertSettingsRequest (Request request) {
        // Client wrapper around handleImmDivSettings: SetImmediateDivertSettingsResponse on
        // success, FailureResponse code 1 when the store fails.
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
        // Updates the divert target in place, stores the full assistant record, writes change-log
        // lines, and puts back the old type and number when the store fails.
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
                      .append(this).append(" handleImmediateDivertSettingsRequest() - ")
                      .append(type).append(" ").append(targetDN).toString());
        }

        // Update the immediate divert target, store it and keep a reference
        // to the new value.

        TargetDestination divertTarget = getImmediateDivertTarget();
        // getImmediateDivertTarget returns the live field, so the setters below change this
        // object's state at once; the previous values are kept for the rollback.
        int previousType = divertTarget.getTargetType();
		String previousDN = divertTarget.getTargetNumber();
		
        divertTarget.setTargetType(type);
        divertTarget.setTargetNumber(targetDN);

        // Every UpdateAssistant call writes the whole record, so the other fields are passed with
        // their current values.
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
            MAServiceImpl.trace.errorTrace("previousType "+previousType+" type "+type +" PreviousDN "+previousDN +" targetDN "+targetDN);
            
            
            // Change log: a type change logs old and new type, showing type 1 as 'Directory
            // Number: <dn>' and any other type as 'Assistant'; a switch to type 1 also logs the
            // new number against a blank old one. With the type unchanged only a type-1 number
            // change is logged. Example: type 2 to type 1 with 5000 writes 'Divert
            // Type,Assistant,Directory Number: 5000' and then 'Divert Target Number, ,5000'.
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
				// Type unchanged at 1 with a new number: one line with the old and new number,
				// e.g. 'Divert Target Number,5000,6000'.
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

            this.immediateDivertTarget = divertTarget;

            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append(this)
                  .append(" handleImmediateDivertSettingsRequest() - updated to database/directory").toString());
                this.dump ();
            }

        }
        catch (MADataException de) {
            // The rollback puts back the values read before the change, so a failed store leaves
            // the in-memory target as it was before the request.
            divertTarget.setTargetType(previousType);
            divertTarget.setTargetNumber(previousDN);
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
    
    public void handleCallAnswerRequest (Request request) {
    	// Queues an answer with CallAnswerResponse attached. An unknown call ID is only traced,
    	// and the client gets no reply.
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
     * Non-client path: the same queued answer, but with a CallAnswerResponse built without a
     * sequence number, and any exception, not only an interruption, is caught and traced.
     */
    public void handleCallAnswer (String callId, String mgrId) {
		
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
	
    public void handleCallDropRequest (Request request) {

    	// An unknown call ID is dropped silently: beyond the request trace there is no trace and
    	// no reply.
    	CallDropRequest callDropRequest = (CallDropRequest) request;
	    int sequenceNumber = callDropRequest.sequenceNumber;
	    String callID = callDropRequest.callID;
		ICCNCall call = callMap.getCall (callID);

		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
		    MAServiceImpl.trace.serviceDebugTrace (new StringBuffer().append( "CLIENT REQUEST -- ")
		    	      .append(this).append(" handleCallDropRequest() - ")
		    	      .append("callID=").append(callID).toString());
		}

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
    
    public void handleCallHoldRequest (Request request) {

    	// The CallHoldResponse travels with the queued object instead of being sent here.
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
    
    public void handleCallUnHoldRequest (Request request) {
	// Un-hold is carried out as a CTI retrieve operation, answered through CallUnHoldResponse in
	// the queued object.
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
     * Phone-side divert with no client response. The destination follows the divert target type; a
     * call that is not on an assistant line is refused only under type 2, which needs the line
     * pairing.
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
			// Read from the live divert target, so a change made by handleImmDivSettings applies
			// to the next divert at once.
			int type = immediateTargetDestination.getTargetType(); 		
			if ( type == 2 ) {
				AsstLineInfo asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
				if (asstLine == null) {
					MAServiceImpl.trace.errorTrace(this + " handleCallDivertRequest() - call is on non-assistant line");
					return;
				}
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
				// Redirects with the fixed arguments false, 2, 0, 0 and an empty string; the
				// boolean EventQueueObject form carries no client message.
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
    
    public void handleCallDivertRequest (Request request) {
	String destinationNumber = null;
	// Client variant of the divert above. It answers with CallDivertResponse through the queue,
	// and gives no reply for an unknown call or for a type-2 call that is not on an assistant
	// line.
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
        
		if ( type == 2 ) {
			
			AsstLineInfo asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
			if (asstLine == null) {
				MAServiceImpl.trace.errorTrace(this + " handleCallDivertRequest() - call is on non-assistant line");
				return;
			}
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


	//Handle Immediate divert softkey
	public void handleCallDivertSoftkey(	ICCNCall callHandle, 
											ICCNDevice deviceHandle 
	){
		// Softkey path: a missing call or a call not on an assistant line gets the key-not-active
		// message on the phone instead of a divert.
		if(callHandle != null) {
			if (assistantLines.isAsstLine(callHandle.getLineName())) {
				String destinationNumber = null;

				CCNCallID callID = callHandle.getCallID();

				//Get the target to which the call should be
				// diverted.
				TargetDestination immediateTargetDestination = getImmediateDivertTarget();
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

		// Redirects a call on an assistant line to that line's voice mailbox, passing the paired
		// manager line as the last redirect argument. An empty mailbox or a data error gives
		// FailureResponse code 6; an unknown call or a non-assistant line gets no reply.
		TransferToVoiceMailRequest transferToVoiceMailRequest = (TransferToVoiceMailRequest)request;


		int sequenceNumber = transferToVoiceMailRequest.sequenceNumber;

		String callID = transferToVoiceMailRequest.callID;
		String managerID = transferToVoiceMailRequest.managerID;

		ICCNCall callHandle = callMap.getCall(callID);

		if(callHandle !=  null) {
			String lineName = callHandle.getLineName();
			// handle assistant lines
			AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(lineName);
			if( asstLine != null )
			{
				try {
                    // During service init the mailbox numbers of all assistant lines are fetched
                    // again before this line's number is read.
                    if (MAServiceImpl.getInitInProgress())
                    {
                        FillVoiceMailDNs();
                    }
            
					String destinationNumber = asstLine.getVoiceMailboxNumber();
					// The setter stores null as an empty string, so the length test alone tells
					// whether a mailbox is configured.
					if(destinationNumber != null && destinationNumber.length() > 0 ) {
						try {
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
		// Internal variant: the same redirect, but missing mailboxes and data errors are only
		// traced and nothing is sent to any client.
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
        
		// Phone softkey variant; every refusal (no call, non-assistant line, no mailbox, data
		// error) shows the key-not-active message on the device.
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

    public void handleCallBlindTransferRequest(Request request) {

        // A blind transfer is a queued redirect to the destination with reason arguments 2 and 1
        // and no extra party. A CTI error while preparing it gives FailureResponse code 6; an
        // unknown call or an interrupted put gets no reply.
        CallBlindTransferRequest callBlindTransferRequest = (CallBlindTransferRequest)request;

        int sequenceNumber = callBlindTransferRequest.sequenceNumber;

        String callID = callBlindTransferRequest.callID;

        ICCNCall callHandle = callMap.getCall(callID);

        String destAddress = callBlindTransferRequest.destAddress;
        
        // if not dialable, apply dial rules to the destination
        if ( !callBlindTransferRequest.isDialable )
        {
            // Dial rules apply only when the client marks the destination as not already dialable.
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

    public void handleCallSetupConferenceRequest(Request request) {

        // Starts a consult call for a conference. A new global call ID is created, and the
        // existing call's called party is used as the calling address of the consult leg.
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
                // Errors from creating the call ID or reading call info are answered with code 6;
                // an interrupted put gets no reply.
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
        
        // The original and consult calls are looked up independently; either may be null for an ID
        // that is not mapped.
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

        // Both calls must be mapped; if either is missing nothing is queued and no reply is sent.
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

        // Same shape as the conference setup, but it queues a setup-transfer operation; the reply
        // comes back only through the queued object.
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

                // As for conferences, the existing call's called party becomes the calling address
                // of the consult leg.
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


	public void handleCallCompleteTransferRequest(Request request) {
		// Needs both calls in callMap; when either is missing the request is silently ignored.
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

    	// Only the original call must be mapped; an other-call ID that is not in callMap also
    	// leaves otherCall null.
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
    	// One slot per requested ID. An ID not in callMap leaves a null slot, and the array is
    	// passed on unchanged.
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

    	// Digits are passed on as received; an unknown call ID gets no reply.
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

    	// Only a request naming this user, ignoring case, logs the desktop out; no reply is sent
    	// either way.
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
    		// The response is sent only for a matching user ID; a mismatch gets no reply.
    		setIsAvailable(available);
			connection.sendMessage(new SetAssistantAvailableStatusResponse(availableRequest.sequenceNumber));
    	} 
		/*
		 * The phone display is refreshed whether or not the user ID matched.
		 */
		updatePhoneDisplay();
   }

    /**
     * Phone-side variant: instead of a response, the client gets AssistantGoOnLineEvent or
     * AssistantGoOffLineEvent matching the new state, and the phone display is not refreshed here.
     */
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
    	// Changes a manager's filter flag on the assistant's behalf, refreshes that manager's
    	// phone display, then replies. Manager lookup failures reply with code 1 for a data error
    	// or 3 for a missing user; a store failure in setFilterOn replies with code 1.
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
			// The display refresh comes after the store, so it is skipped when setFilterOn throws.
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
    	// Sets the manager's filter type: 'inclusive' gives 1 and any other mode, null included,
    	// gives 2. Unlike the filter on/off handler, the manager's phone display is not refreshed.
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
    	// Same flow as the filter handler, for the manager's SAC flag. A missing manager is
    	// answered with code 0 here, where the filter handlers use 3.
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
			// Stored first, then shown on the manager's phone, then answered; a store failure
			// skips both later steps.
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
    	// Same flow for the manager's do-not-disturb flag, also with code 0 for a missing manager.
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

public void handleManagerConfigGetInfoRequest(Request request)
{
	// Builds one entry per distinct manager of this assistant's lines, each with its configured
	// assistants, default assistant, divert target and the inclusive and exclusive filter lists
	// copied into arrays.
	int sequenceNumber = request.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleManagerConfigGetDataRequest()");
	java.util.Vector managers = assistantLines.getManagers();
	// Sized by the distinct-manager vector, so the loop fills every slot exactly once.
	ManagerConfigManagerData[] mgrData = new ManagerConfigManagerData[managers.size()];
	java.util.Enumeration e = managers.elements();
	int i = 0;
	while (e.hasMoreElements())
	{
		Manager m = (Manager)e.nextElement();
		m.getDefaultAssistant();
		Assistant[] a = m.getConfAssistants();
		ManagerConfigAssistantData[] asstData =
			new ManagerConfigAssistantData[a.length];
		for (int j = 0; j < a.length; j++)
		{
			asstData[j] =
				new ManagerConfigAssistantData(
					a[j].getUserID(),
					a[j].getName());
		}
		// Each filter Vector is copied into a fresh array with copyInto, so the response does not
		// share the manager's lists.
		String[] incFilter = new String[m.getInclusiveFilterList().size()];
		m.getInclusiveFilterList().copyInto(incFilter);
		String[] excFilter = new String[m.getExclusiveFilterList().size()];
		m.getExclusiveFilterList().copyInto(excFilter);
		mgrData[i++] = new ManagerConfigManagerData(
			m.getUserID(),
			m.getName(),
			asstData,
			m.getDefaultAssistantUserID(),
			m.getDivertTarget().getTargetType(),
			m.getDivertTarget().getTargetNumber(),
			incFilter,
			excFilter);
	}
	connection.sendMessage(
		new ManagerConfigGetAssistantInfoResponse(sequenceNumber, mgrData));
}

public void handleSetAssistantSettingsRequest(SetAssistantSettingsRequest setAssistantSettingsRequest)
{
	// Stores the new settings string with the rest of the record first. The in-memory copy changes
	// only after the store succeeds, so a failure, answered with code 1, leaves getSettingsData
	// returning the old value.
	int sequenceNumber = setAssistantSettingsRequest.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleSetAssistantSettingsRequest()");
	try {
		MAData.UpdateAssistant(
			getUserID(),
			getUserHandle(),
			getName(),
			getDeviceName(),
			getIntercomDN(),
			getLanguage(),
			getShortcutKeys(),
			getIntercomTarget(),
			getImmediateDivertTarget(),
                        assistantLines.getAsstLineInfo(),
			getPrimaryDN(),
			setAssistantSettingsRequest.settingsData);
	} catch (MADataException de) {
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace("" + this + " handleSetAssistantSettingsRequest() - MADataException -" + de.getMessage());
			MAServiceImpl.trace.serviceDebugTrace(de);
		}
		if (connection != null) {
			connection.sendMessage(new FailureResponse(sequenceNumber, 1, de.getMessage()));
		}
		return;
	}
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("" + this+ " handleSetAssistantSettingsRequest() - updated to database/directory");
	setSettingsData(setAssistantSettingsRequest.settingsData);
	if (connection != null)
		connection.sendMessage(new SetAssistantSettingsResponse(sequenceNumber));
}

public void handleGetAssistantSettingsRequest(GetAssistantSettingsRequest getAssistantSettingsRequest)
{
	// Returns the in-memory settings string: the last value stored through
	// handleSetAssistantSettingsRequest, or the constructor value.
	int sequenceNumber = getAssistantSettingsRequest.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleGetAssistantSettingsRequest()");
		connection.sendMessage(new GetAssistantSettingsResponse(sequenceNumber, getUserID(), getSettingsData()));
}

public void DeviceSoftKeyPressed(ICCNDevice device, int softKeyID, ICCNCall call)
{
	// Placeholders keep the trace readable when the device or call is null.
	String deviceName = "-- null --";
	if (device != null)
	{
		deviceName = device.getName();
	}
	String line = "-- null --";
	if (call != null)
	{
		line = call.getLineName();
	}
	
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("" + "CTI EVENT -- "+this+" DeviceSoftKeyPressed() - received device softkey pressed event for device=" + deviceName + " line=" + line + " softkey=" + softKeyID);
	
	// Softkey 65 diverts the call and 68 sends it to voicemail; other IDs are traced as errors. A
	// null call still reaches those handlers, which then show the key-not-active message.
	switch (softKeyID)
	{
		case 65 :
			handleCallDivertSoftkey(call, device);
			break;
		case 68 :
			handleTransferToVoiceMailSoftkey(call, device);
			break;
		default :
			MAServiceImpl.trace.errorTrace(this+" DeviceSoftKeyPressed()- undefined softkey ID="+softKeyID);
	}
}



/**
 * Stores the new divert target and shortcut keys with the rest of the record, then adopts them; on
 * a store failure the fields are untouched and the exception is rethrown. Unlike
 * handleImmDivSettings, the new target object replaces the field instead of being copied into it.
 */
public synchronized void updateAssistantConfig(TargetDestination immediateDivertTarget, String shortcutKeys) throws MADataException {
	try {
		MAData.UpdateAssistant(
				getUserID(),
				getUserHandle(),
				getName(),
				getDeviceName(),
				getIntercomDN(),
				getLanguage(),
				shortcutKeys,
				getIntercomTarget(),
				immediateDivertTarget,
				assistantLines.getAsstLineInfo(),
				getPrimaryDN(),
                getSettingsData());

		this.immediateDivertTarget = immediateDivertTarget;
		setShortcutKeys(shortcutKeys);
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())  {
			MAServiceImpl.trace.serviceDebugTrace(this+" updateAssistantConfig() - updated to database/directory");
			dump();
		}
	} catch (MADataException de) {
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())  {
			MAServiceImpl.trace.serviceDebugTrace(this+" updateAssistantConfig() - MADataException -"+de.getMessage());
			MAServiceImpl.trace.serviceDebugTrace(de);
			dump();
		}
		throw de;
	}
}

public void sendShortcutKeyChangedEvent() {
	if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(""+this+" sendShortcutKeyChangedEvent()");
	}
	// Sends the keys currently held, so it should follow setShortcutKeys for the client to see the
	// new value.
	if (connection != null) {
		connection.sendMessage(new ShortcutKeysChangedEvent(getUserID(), getShortcutKeys()));
	}
}

public void select(Manager manager) throws InvalidUserStateException
{
	// Brings the client up to date on a manager that selected this assistant: login status first,
	// then watch, SAC, DND, filter and filter mode, in that order. Without a connection the
	// selection is refused with InvalidUserStateException and nothing is sent.
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " select() - selected by " + manager));
	if (connection != null)
	{
		connection.sendMessage(new LoginStatusChangedEvent(manager.getUserID(), true));
		connection.sendMessage(new AssistantWatchStatusChangedEvent(manager.getUserID(), manager.getWatchOn()));
		connection.sendMessage(new SACStatusChangedEvent(manager.getUserID(), manager.getSacOn()));
		connection.sendMessage(new DoNotDisturbStatusChangedEvent(manager.getUserID(), manager.getDndOn()));
		connection.sendMessage(new FilterStatusChangedEvent(manager.getUserID(), manager.getFilterOn()));
		connection.sendMessage(new FilterModeStatusChangedEvent(manager.getUserID(), manager.getFilterType()));
	}
	else
	{
		throw new InvalidUserStateException(this + "Assistant does not have valid connection");
	}

}

public void deselect(Manager manager)
{
	// Only the login-status event is sent, and only while logged in with a connection.
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " deselect() - deselected by " + manager));
	if (isLoggedIn() && (connection != null))
	{
		connection.sendMessage(new LoginStatusChangedEvent(manager.getUserID(), false));
	}
}

public void handleMessage(Message message)
{
	// Relays any message unchanged while logged in with a connection; otherwise the message is
	// dropped.
	if (isLoggedIn() && (connection != null))
	{
		connection.sendMessage(message);
	}
}

public void updateAttributes()
{
	// Reloads this assistant from the directory. While logged in, all lines and the device are
	// first closed and the device removed from ServiceMap; they are not reopened here. A user that
	// no longer exists triggers deleteAssistant, and a changed class is only traced. Otherwise
	// intercom DN, device name and assistant lines come from the fresh object, and primary lines
	// and DN are reset.
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + "updateAttributes()"));
	if (isLoggedIn())
	{
		closeAsstLines();
		closeIntercomLine();
		closePrimaryLines();
		closeDevice();
		ServiceMap.removeDevice(getDeviceName());
	}
	try
	{
		User user = MAData.getUserForDirDB(userID);
		// A null user means the directory entry is gone, so this object is removed as a whole.
		if (user == null)
		{
			// user has been deleted, delete assistant data also
			deleteAssistant();
		}
		else if (this.getClass() != user.getClass())
		{
			MAServiceImpl.trace.errorTrace((this + " updateAttributes() - object class changed - " + userID));
		}
		else
		{
			Assistant updatedAsst = (Assistant) user;
			intercomDN = updatedAsst.getIntercomDN();
			if (MAServiceImpl.trace.dataDebugTraceEnabled())
				MAServiceImpl.trace.dataDebugTrace((this + "updateAttributes()- setting intercom DN=" + intercomDN));
			deviceName = updatedAsst.getDeviceName();
			if (MAServiceImpl.trace.dataDebugTraceEnabled())
				MAServiceImpl.trace.dataDebugTrace((this + "updateAttributes()- setting device name=" + deviceName));
			// Cleared so that the next handleAssistantInit rebuilds both from the new device's
			// lines.
			primaryLines = null;
			primaryDN = null;

			// The AssistantLines taken over belongs to the freshly loaded object, so its AsstLine
			// entries keep that object as their assistant, and its removeManager sends events
			// through that object's connection field.
			assistantLines = updatedAsst.assistantLines;
			if (connection != null)
			{
				connection.sendMessage(new ConfigurationChangedEvent());
			}
		}
	}
	catch (MADataException de)
	{
		MAServiceImpl.trace.errorTrace((this + " updateAttributes() - MADataException exception getting " + userID + " - " + de.getMessage()));
	}
}

/**
 * Only a manager that owns one of this assistant's lines leads to a ConfigurationChangedEvent.
 */
public void updateAssistant_ManagerChanged(Manager manager)
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + "updateAssistant_ManagerChanged() - for manager " + manager));
	if (assistantLines.hasLineForManager(manager))
	{
		if (connection != null)
		{
			connection.sendMessage(new ConfigurationChangedEvent());
		}

	}
}

public void updateAssistant_ManagerDevice(Manager manager) {
		if (MAServiceImpl.trace.dataDebugTraceEnabled())
			MAServiceImpl.trace.dataDebugTrace((this+ "updateAssistant_ManagerDevice() - "+manager+ " device changed to "+deviceName));
		// Sent for any manager, without checking that it owns one of this assistant's lines.
		if (connection != null) connection.sendMessage(
			new ManagerDeviceChangedEvent(manager.getUserID(), manager.getDeviceName()));
}

public void updateAssistant_removeManager(Manager manager) throws MADataException
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " updateAssistant_removeManager() - deleted manager " + manager));
	// A removed manager that owned a line leads to a full reload through updateAttributes.
	if (assistantLines.hasLineForManager(manager))
	{
		updateAttributes();
	}
}

public void deleteAssistant()
{
	// Order: the client is told first, each manager is told while the line list still names it,
	// then the session is ended and the user removed from MAData.
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " deleteAssistant()"));
	if (connection != null)
	{
		connection.sendMessage(new AssistantDeletedEvent());
	}
	java.util.Enumeration configuredManagers = getManagers();
	while (configuredManagers.hasMoreElements())
	{
		Manager manager = (Manager) configuredManagers.nextElement();
		manager.updateManager_deletedAssistant(this);
	}
	// Either flag leads to desktopLogout, which also closes the lines unless a phone login is
	// active.
	if (getDesktopAuthenticated() || isLoggedIn())
	{
		desktopLogout();
	}
	MAData.removeUser(this);
}

/**
 * Plain form: runs the operation and only traces a failure; nothing is sent to any client.
 */
public void execute(com.cisco.ccm.util.QueuableOperation ctiOperation)
{
	try
	{
		ctiOperation.execute();
	}
	catch (com.cisco.ccm.util.OperationFailedException ce)
	{
		MAServiceImpl.trace.errorTrace((this + " execute() - Exception while executing the CTI Operation " + ce));
		if (MAServiceImpl.trace.serviceDebugTraceEnabled())
			MAServiceImpl.trace.serviceDebugTrace(ce);
	}
}

/**
 * On failure the key-not-active message is shown on this assistant's own device, looked up by its
 * name; a CTI error in that lookup is only traced.
 */
public void execute(com.cisco.ccm.util.QueuableOperation ctiOperation, boolean sendKeyInactiveMessage)
{
	try
	{
		ctiOperation.execute();
	}
	catch (com.cisco.ccm.util.OperationFailedException ce)
	{
		MAServiceImpl.trace.errorTrace(this + " execute() - Exception while executing the CTI Operation " + ce);
		try
		{
			ICCNDevice device = ctiProvider.getDevice(getDeviceName());
			showThatKeyNotActiveMsg(device);
		}
		catch (CCNException e)
		{
			MAServiceImpl.trace.errorTrace(this + " execute() - CCNException while sending That key not active message to the device" + e);
			if (MAServiceImpl.trace.serviceDebugTraceEnabled())
				MAServiceImpl.trace.serviceDebugTrace(e);
		}
		
		if (MAServiceImpl.trace.serviceDebugTraceEnabled())
			MAServiceImpl.trace.serviceDebugTrace(ce);
	}
}

/**
 * Sends the attached message only after the operation succeeds. On failure the message is cast to
 * Response to reuse its sequence number: an existing active call gives code 7, a full conference
 * code 8, anything else code 6.
 */
public void execute(com.cisco.ccm.util.QueuableOperation ctiOperation, Message message)
{
	try
	{
		ctiOperation.execute();
		if (connection != null)
		{
			connection.sendMessage(message);
		}
	}
	catch (com.cisco.ccm.util.OperationFailedException ce)
	{
		MAServiceImpl.trace.errorTrace((this + " execute() - Exception while executing the CTI Operation " + ce));
		if (MAServiceImpl.trace.serviceDebugTraceEnabled())
			MAServiceImpl.trace.serviceDebugTrace(ce);
		// The cast assumes every message queued with an operation is a Response.
		Response response = (Response) message;
		if (ce.getFailureCode() == OperationFailureCode.ACTIVE_CALL_ALREADY_EXISTS)
		{
			if (connection != null)
			{
				connection.sendMessage(
					new FailureResponse(
						response.sequenceNumber,
						7,
						ce.toString()));
			}
		}
		else if (ce.getFailureCode() == OperationFailureCode.CONFERENCE_FULL)
		{
			MAServiceImpl.trace.errorTrace((this + " execute() - Exception while executing the CTI Operation - conference capacity full"));
			if (connection != null)
			{
				connection.sendMessage(
					new FailureResponse(
						response.sequenceNumber,
						8,
						ce.toString()));
			}
		}
		else
		{
			if (connection != null)
			{
				connection.sendMessage(
					new FailureResponse(
						response.sequenceNumber,
						6,
						ce.toString()));
			}
		}
	}
}

public void handleDirectorySearchRequest(DirectorySearchRequest directorySearchRequest){
		int sequenceNumber = directorySearchRequest.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleDirectorySearchRequest()");
	
	String nameString = directorySearchRequest._nameString;
	com.cisco.ma.service.ldap.LDAPSearchResponse res = null;
		try {
			// Any exception from the search, or no response within the search's send timeout,
			// leaves res null. The client then gets a response with no result, a false flag and
			// error code -1.
			res = _ldapSearchHandle.searchDirectory(nameString);
		}
		catch (Exception ex) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(""+this+" handleDirectorySearchRequest() got an exception");
				MAServiceImpl.trace.serviceDebugTrace(ex);
			}
		}

		if(res == null) {
			connection.sendMessage(new DirectorySearchResponse(sequenceNumber,null,false,-1));
			MAServiceImpl.trace.serviceDebugTrace("IN ASSISTANT: GOT NULL SEARCH RESULT");
		}
		else {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Got the directory search result:"+res);
			}
			// A found result is sent with the success flag and the search's own error code.
			connection.sendMessage(new DirectorySearchResponse(sequenceNumber,res.getResult(),true,res.getErrorCode()));							
		}
}

/**
 * Builds the client call ID 'device:callManagerID:callLegID'; for example device DEV1, manager ID
 * 1 and leg 42 give 'DEV1:1:42'. It is the callMap key, so a call maps to the same string for as
 * long as its CTI call ID is unchanged.
 */
protected String getClientCallID(ICCNCall call)
{
	CCNCallID callID = call.getCallID();
	return (call.getDeviceName() + ":" + String.valueOf(callID.callManagerID) + ":" + String.valueOf(callID.callLegID));
}

/**
 * Same format from an explicit CCNCallID, used by CallClosed where the event supplies the ID.
 */
protected String getClientCallID(ICCNCall call, CCNCallID callID)
{
	return (call.getDeviceName() + ":" + String.valueOf(callID.callManagerID) + ":" + String.valueOf(callID.callLegID));
}

/**
 * Each notifyManager method finds the assistant line the call is on and hands the event to that
 * line's manager only when the manager is resolved and logged in; otherwise the event is dropped.
 */
protected void notifyManagerNewCall(ICCNCall call, ICCNCallInfo callInfo)
{
	AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
	if (asstLine != null)
	{
		Manager manager = asstLine.getManager();
		if (manager != null && manager.isLoggedIn())
		{
			manager.handleNewCallAssistant(this, call, callInfo);
		}
	}
}

/**
 * The state passed on is the one CallStateChanged read from the call object.
 */
protected void notifyManagerCallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int state)
{
	AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
	if (asstLine != null)
	{
		Manager manager = asstLine.getManager();
		if (manager != null && manager.isLoggedIn())
		{
			manager.handleCallStateChangedAssistant(this, call, callInfo, state);
		}
	}
}

protected void notifyManagerCallPartyInfoChanged(ICCNCall call, ICCNCallInfo callInfo, int state)
{
	AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
	if (asstLine != null)
	{
		Manager manager = asstLine.getManager();
		if (manager != null && manager.isLoggedIn())
		{
			manager.handleCallPartyInfoChangedAssistant(this, call, callInfo, state);
		}
	}
}

protected void notifyManagerExistingCall(ICCNCall call, ICCNCallInfo callInfo)
{
	AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
	if (asstLine != null)
	{
		Manager manager = asstLine.getManager();
		if (manager != null && manager.isLoggedIn())
		{
			manager.handleExistingCallAssistant(this, call, callInfo);
		}
	}
}

/**
 * Passes the CCNCallID from the close event, since the call may no longer report its own ID
 * reliably.
 */
protected void notifyManagerCallClosed(ICCNCall call, CCNCallID callID)
{
	AsstLine asstLine = assistantLines.getAsstLineForAsstLineNumber(call.getLineName());
	if (asstLine != null)
	{
		Manager manager = asstLine.getManager();
		if (manager != null && manager.isLoggedIn())
		{
			manager.handleCallClosedAssistant(this, callID);
		}
	}
}

	
    // this function is used to authenticate the users using a password
    private boolean authenticateWithPassword(String userName, String password) throws MADirException {
        // A null or empty password fails without any lookup. Otherwise the password is turned into
        // its hex form by encrypt and checked by the data layer; a missing data interface or any
        // other exception gives false, while a directory exception is rethrown for the caller to
        // trace.
        String user = "[User:" + userName + "] ";
        boolean userAuthenticated = false; 
        
        try {
            if ( password == null || password.equals("")) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(user + "Password is null, failing authentication"); 
                }
                return userAuthenticated;
            }
            
            // Only the encoded form is handed to the data layer.
            String encryptPassword = this.encrypt(password);
            
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if ( maDataInterface != null ) {
                if (maDataInterface.AuthenticateUserWithPassword(userName, encryptPassword)) {
                	if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User authenticated with password");
                	}
                    userAuthenticated = true;
                    return userAuthenticated;
                } else {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User failed password authentication");
                    }
                    return userAuthenticated;
                }
            } else {
                MAServiceImpl.trace.errorTrace(user + "Error: MADataInterface is null"); 
                return false;
            }
            
        } catch ( MADirException mde ) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            throw mde;
        } catch (Exception e) {
            MAServiceImpl.trace.errorTrace(user + "Exception in user password authentication " + e);
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            return userAuthenticated;
        }
    }
    
    //this function is used to authenticate the users using a pin
    private boolean authenticateWithPin(String userName, String password) throws MADirException {
        // Same flow as the password check, but against the stored PIN through
        // AuthenticateUserWithPin.
        String user = "[User:" + userName + "] ";
        boolean userAuthenticated = false;
        
        try {
            if ( password == null || password.equals("")) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(user + "Password is null, failing authentication"); 
                }
                return userAuthenticated;
            }
            
            String encryptPass = this.encrypt(password);
            
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if ( maDataInterface != null ) {
                if (maDataInterface.AuthenticateUserWithPin(userName, encryptPass)) {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User authenticated with pin");
                    }
                    userAuthenticated = true;
                    return userAuthenticated;
                } else {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User failed password authentication");
                    }
                    return userAuthenticated;
                }
            } else {
                MAServiceImpl.trace.errorTrace(user + "Error: MADataInterface is null");
                return false;
            }
            
        } catch ( MADirException mde ) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            throw mde;
        } catch (Exception e) {
            MAServiceImpl.trace.errorTrace(user + "Exception in user password authentication " + e);
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            return userAuthenticated;
        }
    }
	
	
    /**
     * Each byte of the input, taken in the platform default charset, is XORed with the key byte at
     * the same position modulo the key length and written as two lowercase hex digits, high nibble
     * first. Example: an XOR result of 0x3A appends '3' then 'a'. For input and key bytes below
     * 0x80, an n-byte input gives 2n characters.
     */
    private String encrypt(String s) {
        String encKey = "<ENCRYPTION_KEY>";
        String encryptedString = "";
        byte[] sBytes = s.getBytes();
        byte[] kBytes = encKey.getBytes();
        int len = sBytes.length;
        int j = 0;
        try {
            int klength = kBytes.length;
            // perform an XOR operation on each byte
            for (int i = 0; i < len; i++) {
                // The key repeats: with a key of k bytes, input byte k uses key byte 0 again.
                j = i % klength;
                int ac = sBytes[i] ^ kBytes[j];
                int y = ac >> 4;
                int z = ac & 0x0f;
                encryptedString += Integer.toHexString(y);
                encryptedString += Integer.toHexString(z);
            }
        } catch (Throwable t) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(t);
            }
        }
        return  encryptedString;
     }
	

	

	// This encapsulates the information we track for an assistant line.
	public static class AsstLine
	   extends AsstLineInfo {

	   /**
	    * Back-reference to the owning assistant, fixed at construction.
	    */
	   private final Assistant assistant;
       
	   /**
	    * Starts with no cached manager and an empty mailbox; the manager is resolved on the first
	    * getManager call.
	    */
	   public AsstLine(Assistant assistant, AsstLineInfo asstLineInfo) {
	      super(asstLineInfo.getLineNumber(), asstLineInfo.getMgrID(), asstLineInfo.getMgrLine());
        this.assistant = assistant;
        this.manager = null;
        this.voiceMailboxNumber = new String("");
	   }
        
      private Manager manager;
      public void setManager(Manager mgr) { manager = mgr; }
      /**
       * Resolves the manager ID through MAData on first use and caches it. If the user is not a
       * manager or the lookup fails, null is returned and the lookup is tried again on the next
       * call.
       */
      public Manager getManager() {
        if (null == manager) {
          try {
             User user = MAData.getUser(getMgrID());
             if (user.isManager()) {
                 setManager((Manager)user);
             }
          }catch( MADataException mde) {
             MAServiceImpl.trace.errorTrace(this + " getManager() - MADataException exception getting " +
     			    "Manager["+getMgrID()+"] - "+mde.getMessage());
             if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
             }
          }catch( UserNotFoundException e) {
              MAServiceImpl.trace.errorTrace(this + " getManager() - UserNotFoundException exception getting " + 
				 "Manager["+getMgrID()+"] - "+e.getMessage());
              if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                 MAServiceImpl.trace.serviceDebugTrace(e);
              }
          }
          
        }
        return manager;
      }
	  
	  /**
	   * Voice Mailbox Number of an asst line
	   */
	  private String voiceMailboxNumber;
	  /**
	   * A null argument is stored as an empty string, so getVoiceMailboxNumber never returns null.
	   */
	  public void setVoiceMailboxNumber(String voiceMailboxNumber) {
		  if (voiceMailboxNumber != null) {
              
              this.voiceMailboxNumber = voiceMailboxNumber;
          } else {
              this.voiceMailboxNumber = new String("");
          }
	  }
	  
	  public String getVoiceMailboxNumber() {
		  return this.voiceMailboxNumber;
	  }
   }
	
   // Assistant can have multiple lines to support one or many managers so keep a
   // hashtable of the assistant lines.
   public class AssistantLines {

       /**
        * Lines in configuration order. The two Hashtables index the same AsstLine objects by
        * assistant line number and by manager line number; with duplicate numbers the later entry
        * wins in a map but both stay in the vector.
        */
       private Vector asstLines;
 
       // Maps asst line DN to AsstLine object
       private Hashtable asstLineNumberToAsstLine = new Hashtable();
       // Maps mgr line DN to AsstLine object
       private Hashtable mgrLineNumberToAsstLine = new Hashtable();

       /**
        * Each AsstLineInfo is wrapped in an AsstLine tied to the enclosing assistant and indexed
        * both ways; a null vector gives an empty index.
        */
       public AssistantLines ( Vector asstLineInfos ) {         
         if (asstLineInfos != null) {
            asstLines = new Vector(asstLineInfos.size());
            asstLineNumberToAsstLine.clear();
            mgrLineNumberToAsstLine.clear();
            Enumeration asstLinesEnum = asstLineInfos.elements();
            while (asstLinesEnum.hasMoreElements()) {
               AsstLineInfo asstLineInfo = (AsstLineInfo)asstLinesEnum.nextElement();
               AsstLine asstLine = new AsstLine(Assistant.this, asstLineInfo);
               asstLines.addElement(asstLine);
               asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
               mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
            }
         } else {
            asstLines = new Vector();
            asstLineNumberToAsstLine.clear();
            mgrLineNumberToAsstLine.clear();
         }
       }

       /**
        * Returns a shallow copy: callers can change the list without touching the index, but they
        * share the AsstLine objects.
        */
       public synchronized Vector getAsstLineInfo() { 
         return (Vector) asstLines.clone();
        }

       public synchronized boolean isAsstLine(String lineName) {
           return asstLineNumberToAsstLine.containsKey(lineName);
       }

       public synchronized AsstLine getAsstLineForAsstLineNumber(String asstLineNumber) {
           return (AsstLine)asstLineNumberToAsstLine.get(asstLineNumber);
       }

       public synchronized AsstLine getAsstLineForMgrLineNumber(String mgrLineNumber) {
           return (AsstLine)mgrLineNumberToAsstLine.get(mgrLineNumber);
       }

       /**
        * Numbers in configuration order; an empty array when there are no lines.
        */
       public synchronized String[] getAsstLineNumbers() {
         String[] lineNumber = new String[asstLines.size()];
         Enumeration enumeration = asstLines.elements();
         int i =0;
         while (enumeration.hasMoreElements()) {
           AsstLine asstLine = (AsstLine)enumeration.nextElement();
           lineNumber[i] = asstLine.getLineNumber();
           i++;
         }
         return lineNumber;
       }

       /**
        * Duplicates are dropped with Vector.contains, so a manager owning two lines is listed
        * once; lines whose manager cannot be resolved add a single null.
        */
       public synchronized Vector getManagers() {
           Vector managers = new Vector(asstLines.size());

           Enumeration enumeration = asstLines.elements();
           while (enumeration.hasMoreElements()) {
               AsstLine asstLine = (AsstLine)enumeration.nextElement();
               if ( !managers.contains(asstLine.getManager()) ) {
                   managers.addElement(asstLine.getManager());
               }
           }
           return managers;
       }

       /**
        * Matches manager IDs ignoring case and stops at the first match.
        */
       public synchronized boolean hasLineForManager(Manager manager) {
           boolean hasManager = false;

           Enumeration enumeration = asstLines.elements();
           while ( enumeration.hasMoreElements() && !hasManager ) {
               AsstLine asstLine = (AsstLine)enumeration.nextElement();
               if ( manager.getUserID().equalsIgnoreCase(asstLine.getMgrID()) ) {
                   hasManager =  true;
               }
           }

           return hasManager;
       }

       /**
        * Adds to the vector and both maps; an existing number is overwritten in a map while the
        * older entry stays in the vector.
        */
       public synchronized void addAsstLine( AsstLineInfo asstLineInfo){
           AsstLine asstLine = new AsstLine(Assistant.this, asstLineInfo);
           asstLines.addElement(asstLine);
           asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
           mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
       }

       /**
        * Removes the line from both maps and the vector, and clears its cached manager.
        */
       public synchronized void removeAsstLine(AsstLine asstLine) {
         // remove line/manager mappings for this asst line
         asstLineNumberToAsstLine.remove(asstLine.getLineNumber());
         mgrLineNumberToAsstLine.remove(asstLine.getMgrLine());
         // remove line from asst lines
         asstLines.removeElement(asstLine);
         asstLine.setManager(null);
       }

       /**
        * Lines of the given manager leave the assistant-line set, and the client is told that each
        * such line is now a primary line. The maps are then rebuilt from the remaining lines.
        */
       public synchronized void removeManager(Manager manager) {
           Vector newAsstLines = new Vector(asstLines.size());

           Enumeration asstLinesEnum = asstLines.elements();
           while ( asstLinesEnum.hasMoreElements() ) {
               AsstLine asstLine = (AsstLine)asstLinesEnum.nextElement();
               if ( manager.getUserID().equalsIgnoreCase(asstLine.getMgrID()) ) {
                   if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                       MAServiceImpl.trace.serviceDebugTrace(this + " removeManager() - changing line=" + asstLine.getLineNumber() + " from assistant line for " + manager + " to a primary line");
                   } 
                   asstLine.setManager(null);
                   if ( connection != null ) {
                       connection.sendMessage(new AssistantProxyDNDeletedEvent(asstLine.getLineNumber(),
                          getDeviceName()));
                       connection.sendMessage(new AssistantPrimaryDNAddedEvent(asstLine.getLineNumber(),
                          getDeviceName()));
                   }
               } else {
                   newAsstLines.addElement(asstLine);
               }
           }

           // The survivors replace the vector before the maps are rebuilt from them.
           asstLines = newAsstLines;

           // rebuild line/number mappings
           asstLineNumberToAsstLine.clear();
           mgrLineNumberToAsstLine.clear();
           asstLinesEnum = newAsstLines.elements();
           while ( asstLinesEnum.hasMoreElements() ) {
               AsstLine asstLine = (AsstLine)asstLinesEnum.nextElement();
               asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
               mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
           }
       }
    }
	
    // Check the call map to decide whether the phone display needs an update
    public boolean isDisplayUpdateRequired() {
    	// True when no calls are mapped, or when no mapped call is in one of the listed states 8,
    	// 17, 7, 5, 4, 9, 10, 11, 12, 13 or 0; a single call in such a state makes it false.
    	// Example: one call in state 1 gives true, adding a call in state 10 gives false.
    	if ( callMap.callHash.isEmpty() ) {
    		MAServiceImpl.trace.serviceDebugTrace(this+ " Call Map is empty, update phone display");
    		return true;
    	}
    	for (Enumeration keys = callMap.calls(); keys.hasMoreElements();) {
				ICCNCall iccnCall = (ICCNCall) keys.nextElement();
				int call_state = iccnCall.getState();
 				if ((call_state == 8) || (call_state == 17)
 						|| (call_state == 7)
						|| (call_state == 5)
						|| (call_state == 4)
						|| (call_state == 9)
						|| (call_state == 10)
						|| (call_state == 11)
						|| (call_state == 12)
						|| (call_state == 13)
						|| (call_state == 0)) {
					MAServiceImpl.trace.serviceDebugTrace(this+ "Display update is not required as Call Map is not empty and asst is on CallPlane");
					return false;
				}
		}
		MAServiceImpl.trace.serviceDebugTrace(this+ "Display update is required");
		return  true;
    }		
		
    
    /**
     * Checks, in order: the phone is logged in, updates are not stopped, and, when call-plane
     * overwrite is off, isDisplayUpdateRequired. The display data is then built for this user and
     * queued through SendDeviceDataObject only while logged in; an exception is caught and traced
     * only with debug tracing on.
     */
    public void updatePhoneDisplay() {
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant");
        }
        if (!this.getphoneAuthenticated()) {
        	MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant, no phoneUpdt is required, phone is not Authenticated");
        	return;
        }
    	if (stpUpdt) {
    		MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant, no phoneUpdt is required as stpUpdt is active");
    		return;
    	}
    	// With overwrite enabled the display is rewritten even while calls are active; with it
    	// disabled active calls block the update.
    	if(!enableCallPlaneOverWrite){
    		if (!isDisplayUpdateRequired()) {
        		MAServiceImpl.trace.serviceDebugTrace(this+" DisplayUpdate is not Required, enableCallPlaneOverwrite is Disable and asst is on a call plane ");
    			return;
    		}
    	}

        
         ProxyLinePhoneDisplayBuilder phoneDisplayBuilder = new ProxyLinePhoneDisplayBuilder();
		 
        if(isLoggedIn()){
            try {
            	// building the XML/skinny string for the assistant phone
				String phoneStatusObject = phoneDisplayBuilder.executeAssistantObject(this.getUserID());
				
                  // sending XML/skinny string to update only Assistant phone 
                  SendDeviceDataObject(ctiOperationQueue,phoneStatusObject);
				
            }catch (Exception e) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.errorTrace(this + 
                          " updatePhoneDisplay() - Exception in sending deviceDataPassThrough XML/skinny message to a Asst phone: "
                          + e.getMessage());
                    MAServiceImpl.trace.serviceDebugTrace(e);
                }
            }
            
        }        

    }

    public synchronized boolean isUpdtStopped(){
        return stpUpdt;
    }
    
    public synchronized void setStpUpdt(boolean updtstatus){
    	stpUpdt = updtstatus;
    }
    
    public synchronized boolean isSortRequired() {
        return sortPlane;
    }
    
    /**
     * Persists first and updates the field only if the store succeeds; an unchanged value makes no
     * store call.
     */
    public synchronized void setSortRequired(boolean sort)throws MADataException {
        if (sortPlane != sort) {
            MAData.UpdateUserSmartSortEnabledOn(getUserID(), sort);
            sortPlane = sort;
            
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this+" setSortRequired() - sort=" + sortPlane);
            }
        }
    }
    
    public synchronized boolean callPlaneOverWrite() {
        return enableCallPlaneOverWrite;
    }
    
    /**
     * Same store-then-set rule as setSortRequired; the new value takes effect on the next
     * updatePhoneDisplay.
     */
    public synchronized void setCallPlaneOverWrite(boolean callPlane)throws MADataException {
        if (enableCallPlaneOverWrite != callPlane) {
            MAData.UpdateUserCallPlaneOverwriteOn(getUserID(), callPlane);
            enableCallPlaneOverWrite = callPlane;
            
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this+" setCallPlaneOverWrite() - callPlaneOverWrite=" + enableCallPlaneOverWrite);
            }
        }
    }
	

} // end assistant
