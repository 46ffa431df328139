/*
 * Models a manager user of an assistant service: it keeps the manager's watch, DND, filter and SAC
 * settings, owns the manager's lines on a CTI device, and decides where calls arriving at a route
 * point go. CTI events for the device arrive through the handler methods, which mostly act only
 * while the manager is logged in and pass call activity to the selected assistant through the
 * abstract notifyAssistant methods that subclasses supply. Actions on the device or a call are
 * wrapped as operations and put on ctiOperationQueue, and their results come back through
 * execute(), which updates line forwarding, message-waiting state and the phone display. Login,
 * logout and device switching share the open-lines, ServiceMap and session-counter steps, and two
 * helper threads refresh the phone display and poll for a device for a mobile manager.
 */
package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.ccm.util.AutoResettingCondition;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ccm.util.VectorLight;
import com.cisco.cti.client.CCNCallForwardInformation;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CCNParticipantInfo;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.cti.client.ICCNLineInfo;
import com.cisco.ma.dirdata.MgrLineInfo;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.events.provider.DeviceRegisteredEvent;
import com.cisco.ma.events.provider.ProviderEventListener;
import com.cisco.ma.events.provider.ProviderEvents;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.cti.CTICallAnswerOperation;
import com.cisco.ma.service.cti.CTICallRedirectOperation;
import com.cisco.ma.service.cti.CTIDeviceDataPassThroughOperation;
import com.cisco.ma.service.cti.CTILineGetForwardInfoOperation;
import com.cisco.ma.service.cti.CTILineGetInfoOperation;
import com.cisco.ma.service.cti.CTILineSetRingerOperation;
import com.cisco.ma.service.cti.SetDndOnOperation;
import com.cisco.ma.service.cti.SetSacOnOperation;
import com.cisco.ma.service.cti.SetWatchOnOperation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Manager extends User implements ProviderEventListener {

    //////////////////////////////////////////////////////////////////////
    // non-configurable data fields
    protected Vector configuredAssistants;
    /**
     * The assistant now serving this manager, or null; setSelectedAssistant assigns it and keeps
     * it among configuredAssistants, and the route-point, divert and notification paths read it to
     * decide where calls and events go.
     */
    Assistant selectedAssistant;
    /**
     * Global call ID of a call the manager asked to intercept; NewCall queues an answer for the
     * matching call on a manager line and then resets this to null, so only one intercept can be
     * pending at a time.
     */
    private CCNGlobalCallID interceptPendingGCID;
    /**
     * Lookup of the manager's configured line numbers; updateAttributes replaces the whole object
     * when the line set changes, so code must not keep a reference to an old instance.
     */
    protected ManagerLines managerLines;
    /**
     * Every CTI operation created in this class is put on this one queue; setCTIOperationQueue
     * must have run before any handler that queues work.
     */
    protected BlockingQueue ctiOperationQueue;
    /**
     * Device name from configuration, kept apart from deviceName, which switchDevices moves to the
     * device the manager is actually on; comparing the two tells login, handleEvent and
     * switchDevices whether the manager is on its own device.
     */
    protected String _configuredDeviceName;
    /**
     * True while at least one line's entry in mwiHash is on, or after a lamp-15 on event;
     * assistants are notified each time execute() or LampModeChanged flips it.
     */
    boolean mwiOn;
    /**
     * Maps line names on the device to a Boolean message-waiting state; execute() sets entries
     * from line-info results and ORs all values to derive mwiOn, while openManagerLines,
     * LineOutOfService and lamp-off events reset entries to false.
     */
    private Hashtable mwiHash;

    // configurable data fields
    private FilterList filterInclusive;
    /**
     * This list and filterInclusive above are replaced together by updateManagerConfig and
     * updateManagerConfigInfo, and only after the database update has succeeded.
     */
    private FilterList filterExclusive;
    /**
     * Passed to MAData.UpdateManager on every configuration write; updateManagerConfig replaces
     * it, while updateManagerConfigInfo stores it unchanged.
     */
    private TargetDestination intercomTarget;
    /**
     * Target type 1 means divert to getTargetNumber(); any other type is treated as divert to the
     * selected assistant, which is how both handleRoutePointNewCallEvent and immediateDivertCall
     * branch on it.
     */
    private TargetDestination divertTarget;
    /**
     * Resolved Assistant for defaultAssistantUserID; it can be null until the configured
     * assistants are loaded, and getAvailableAssistant tries it before any other configured
     * assistant.
     */
    private Assistant defaultAssistant;
    /**
     * Private copy of the configured assistants' user IDs; setConfiguredAssistantsUserIDs is its
     * only assignment and always stores a Vector, and the getter hands out clones.
     */
    private Vector configuredAssistantsUserIDs;
    /**
     * Set to null together with defaultAssistant whenever that assistant is removed from or
     * deleted for this manager.
     */
    private String defaultAssistantUserID;
    /**
     * Null until something assigns it; the status setters and setSelectedAssistant check for null,
     * while the handle...Assistant methods and interceptCall call it directly and so need it set.
     */
    protected  PhoneDisplayBuilder phoneDisplay;
    /**
     * When true, phoneLogin and handleEvent start a RetryConnectToEM poller while the manager is
     * on its configured device.
     */
    private boolean _isMobileManager;
   
    //////////////////////////////////////////////////////////////////////

    boolean watchOn;
    /**
     * Status flags written to MAData by their setters and read back by reconstruct; the
     * constructor starts with watch and filter on and DND and SAC off, and filterType selects the
     * inclusive list when 1 and the exclusive list otherwise.
     */
    boolean dndOn;
    boolean filterOn;
    boolean sacOn;
    int filterType;

    ///////////////////////////////////////////////////

    static final String strWatchOn  = "WatchOn=";
    static final String strDNDOn = "DNDOn=";
    static final String strFilterOn = "FilterOn=";
    static final String strSACOn = "SACOn=";
    static final String strFilterType = "FilterType=";

    ///////////////////////////////////////////////////

    int requestCounter ;
    /**
     * baseTime is 0 between measuring windows; checkNumberOfRequestsPerSec stamps it at the first
     * press of a window and measures from it once requestCounter reaches MAX_NUMBER_OF_REQUESTS.
     */
    long baseTime;
    long presentTime;
    /**
     * Set when the softkey rate check logs the manager out; updateAttributes logs such a manager
     * in again, and ManagerOperations clears it after a successful login.
     */
    boolean loggedOutMalicious;

    ////////////////////////////////////////////////////

    static final int MAX_NUMBER_OF_REQUESTS_PER_SEC = 4;
    /**
     * Once 10 presses are counted in a window, their average rate is compared with the 4 per
     * second limit above.
     */
    static final int MAX_NUMBER_OF_REQUESTS = 10;

    // DeviceClosed reasons after which the manager's lines are reopened
    static final int SOFTKEY_ALREADY_CONTROLLED = 9;
    static final int DEVICE_ALREADY_REGISTERED = 7;

    ////////////////////////////////////////////////

    public static Hashtable _failedDevices = new Hashtable();

    /**
     * Last state passed to CallStateChanged for any manager-line call, not per call; starts at 1.
     */
    private int mCallState = 1;

    /**
     * Builds the manager from configuration. deviceName and _configuredDeviceName start equal, so
     * the manager begins on its configured device, and the assistant user IDs are copied through
     * setConfiguredAssistantsUserIDs.
     */
    public Manager( String userID, String name, String language,  UserHandle userHandle, TargetDestination intercomTarget,
                    String intercomDN, String deviceName, String shortcutKeys, Vector mgrLineInfo, FilterList inclusiveFilter,
                    FilterList exclusiveFilter, TargetDestination divertTarget, Vector configuredAssistantsUserIDs,
                    String defaultAssistantUserID, boolean isMobileManager,
                    int deviceType) {

        super( userID );

        this.configuredAssistants = new Vector();
        this.mwiOn = false;
        this.mwiHash = new Hashtable();

        this.watchOn = true;
        this.dndOn   = false;
        this.filterOn = true;
        this.sacOn = false;
        this.filterType = 1;

        this._isMobileManager = false;

        this.requestCounter = 0;
        this.baseTime = 0;
        this.presentTime = 0;
        this.loggedOutMalicious = false;

        this.name = name;

        // A null or empty language falls back to MAData's default, so language is set after
        // construction as long as MAData supplies one.
        if ( language != null && language.length() > 0 ) {
            this.language = language;
        } else {
            this.language = MAData.getDefaultLanguage();
        }

        this.userHandle = userHandle;
        this.intercomTarget = intercomTarget;
        this.intercomDN = intercomDN;
        this.deviceName = deviceName;  // actual device name where manager is logged in
        this._configuredDeviceName = deviceName; // configured manager device name
        this.shortcutKeys = shortcutKeys;
        // Each MgrLineInfo becomes a MgrLine with runtime defaults: out of service, empty
        // voicemail number, forward type 0.
        managerLines = new ManagerLines(mgrLineInfo);

        this.filterInclusive = inclusiveFilter;
        this.filterExclusive = exclusiveFilter;
        this.divertTarget = divertTarget;
        setConfiguredAssistantsUserIDs(configuredAssistantsUserIDs);
        this.defaultAssistantUserID = defaultAssistantUserID;
        _isMobileManager = isMobileManager;
        setDeviceType(deviceType);
    }

    /**
     * Every trace line in this class starts with this text, so traces carry the manager's user ID.
     */
    public String toString() {
        return "[Manager:"+this.getUserID()+"]";
    }

    //////////////////////////////////////////////////////////////////////
    // Manager object methods
    public synchronized void dump() {

        // Writes the settings to the service debug trace; the filters and both targets are read
        // without null checks, so they must be set before this runs, and updateManagerConfig calls
        // it only when debug tracing is on.
        MAServiceImpl.trace.serviceDebugTrace( "--- Begin Manager ---");

        super.dump();

        MAServiceImpl.trace.serviceDebugTrace( "Watch On = " + this.getWatchOn() );
        MAServiceImpl.trace.serviceDebugTrace( "DND On = " + this.getDndOn() );
        MAServiceImpl.trace.serviceDebugTrace( "Filter On = " + this.getFilterOn() );
        MAServiceImpl.trace.serviceDebugTrace( "Filter Type = " + this.getFilterType());
        MAServiceImpl.trace.serviceDebugTrace( "Inclusive Filters");
        filterInclusive.dump();
        MAServiceImpl.trace.serviceDebugTrace( "Exclusive Filters");
        filterExclusive.dump();
        MAServiceImpl.trace.serviceDebugTrace( "Intercom Target");
        intercomTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace ( "Divert Target");
        divertTarget.dump(MAServiceImpl.trace.dataDebug);
        MAServiceImpl.trace.serviceDebugTrace (  "SAC On = " + this.getSacOn() );
        MAServiceImpl.trace.serviceDebugTrace( "Available Assistant IDs");

        if ( defaultAssistant != null ) {
            MAServiceImpl.trace.serviceDebugTrace( "Default Assistant ID = " + defaultAssistant.getUserID() );
        }

        MAServiceImpl.trace.serviceDebugTrace( "--- End Manager ---");

    }

    /**
     * Must be called before any handler that queues CTI work, since every queued operation in this
     * class goes through this one queue.
     */
    public void setCTIOperationQueue(BlockingQueue _ctiOperationQueue){
        this.ctiOperationQueue= _ctiOperationQueue;
    }

    /**
     * True only when the manager is logged in and the given assistant is the selected one; a null
     * assistant gives false.
     */
    public boolean getLoginStatus(Assistant assistant) {
        if ( isLoggedIn() && assistant != null && assistant.equals(selectedAssistant) ) {
            return true;
        } else {
            return false;
        }
    }

    public void desktopLogin(Connection clientConnection){
            
    }

    public boolean getWatchOn() {
        return watchOn;
    }

    /**
     * Does nothing when the value is unchanged. The database write comes first, so if MAData
     * throws, the flag, the display and the assistant all keep the old value.
     */
    public void setWatchOn( boolean watchOn ) throws MADataException {

        if ( this.watchOn != watchOn ) {

            MAData.updateUserWatchOn( userID, watchOn );

            this.watchOn = watchOn;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " setWatchOn() - watchOn=" + this.watchOn);
            }

            if ( phoneDisplay != null ) {
                phoneDisplay.setWatchOn(watchOn);
            }

            // notify selected assistant of watch status change
            notifyAssistantWatchStatusChanged();
        }
    }

    public boolean getDndOn() {
        return dndOn;
    }

    /**
     * Same write-then-apply order as setWatchOn, so a failing write leaves DND as it was.
     */
    public void setDndOn( boolean dndOn ) throws MADataException {

        if ( this.dndOn != dndOn ) {

            MAData.updateUserDNDOn( userID, dndOn );

            this.dndOn = dndOn;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " setDndOn() - dndOn=" + this.dndOn );
            }

            if ( phoneDisplay != null ) {
                phoneDisplay.setDNDOn(dndOn);
                // setDndOnAllLines runs only when a display exists, so without one the line
                // ringers keep their setting until the next LineInService queues a ringer
                // operation.
                setDndOnAllLines();
            }

            // notify selected assistant of DND status change
            notifyAssistantDNDStatusChanged();
        }
    }

    public boolean getFilterOn() {
        return filterOn;
    }

    /**
     * The stored value takes effect from the next route-point call, since
     * handleRoutePointNewCallEvent reads getFilterOn() for each call.
     */
    public void setFilterOn( boolean filterOn ) throws MADataException {

        if ( this.filterOn != filterOn ) {

            MAData.updateUserFilterOn( userID, filterOn );

            this.filterOn = filterOn;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " setFilterOn() - filterOn=" + this.filterOn );
            }

            if ( phoneDisplay != null ) {
                phoneDisplay.setFilterOn(filterOn);
            }

            // notify selected assistant of filter status change
            notifyAssistantFilterStatusChanged();
        }
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Unlike the other status setters it touches no phone display, only the assistant is notified;
     * a value of 1 selects the inclusive list in routing and any other value the exclusive list.
     */
    public void setFilterType( int _filterType ) throws MADataException {

        if (filterType != _filterType ) {

            MAData.updateUserFilterType( userID, _filterType );

            filterType = _filterType;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " setFilterType() - filterType=" + filterType );
            }

            // notify selected assistant of filter mode status change
            notifyAssistantFilterModeStatusChanged();
        }
    }

    public TargetDestination getIntercomTarget() {
        return intercomTarget;
    }

    public FilterList getInclusiveFilterList() {
        return filterInclusive;
    }

    public FilterList getExclusiveFilterList() {
        return filterExclusive;
    }

    public TargetDestination getDivertTarget() {
        return divertTarget;
    }

    public boolean getSacOn() {
        return sacOn;
    }

    /**
     * Writes through getUserID() and then updates flag, display and assistant. With SAC on, a
     * route-point call that the filter did not send to the assistant goes to the divert target.
     */
    public void setSacOn( boolean sacOn ) throws MADataException {

        if ( this.sacOn != sacOn ) {

            MAData.updateUserSACOn( getUserID(), sacOn );

            this.sacOn = sacOn;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " setSacOn() - sacOn=" + this.sacOn );
            }

            if ( phoneDisplay != null ) {
                phoneDisplay.setSACOn(sacOn);

            }

        // notify selected assistant of SAC status change
            notifyAssistantSACStatusChanged();

        }
 
    }

    /**
     * Login steps for the current device: mark logged in, open lines, count the session, then pick
     * an assistant. openManagerLines throws before the counters are incremented, so on
     * LineOpenFailedException the manager is only marked logged out and the counters stay as they
     * were. phoneLogin() and the RetryConnectToEM thread call it.
     */
    public void ManagerOperations(){
        try{
            setLoggedIn(true);
            openManagerLines();
            MAServiceImpl.numOfManagersActive++;
            MAServiceImpl.numOfCurrentSessions++;

            // Assign the default assistant
            Assistant availAsst = getAvailableAssistant();
            // getAvailableAssistant can return null, and setSelectedAssistant(null) then only
            // clears any earlier selection.
            try {
                setSelectedAssistant( availAsst );
            } catch (InvalidUserStateException e) {
                // should never happen, but catch exception and mark the assistant UNAVAILABLE
                MAServiceImpl.trace.errorTrace(this + " phoneLogin() - InvalidUserStateException - selecting " + availAsst );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
                // Marking the assistant unavailable makes getAvailableAssistant skip it on later
                // logins.
                availAsst.setIsAvailable(false);
            }
            // A successful login ends the state left behind by the softkey rate check.
            if (loggedOutMalicious) {
                loggedOutMalicious = false;
            }
        }catch ( LineOpenFailedException e ) {
            setLoggedIn(false);
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - LineOpenFailedException" );
                MAServiceImpl.trace.serviceDebugTrace( e );
            }
        }


    }

    public Assistant getSelectedAssistant() {
        return selectedAssistant;
    }

    /**
     * Switches the manager's assistant. A non-null assistant must be in configuredAssistants,
     * otherwise only an error is traced and the selection stays. A different previous assistant is
     * deselected before select() is tried, so when select() throws and is rethrown the manager has
     * none. After selection the assistant is brought up to date with calls on open manager lines,
     * in-service lines and a lit message-waiting lamp. Null deselects the current one, and the
     * display's assistant indicator is refreshed on every normal return.
     */
    public synchronized void setSelectedAssistant( Assistant asstObject )
            throws InvalidUserStateException {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " setSelectedAssistant() - selectedAssistant=" + asstObject );
        }

        if ( asstObject != null ) {

            if ( configuredAssistants.contains(asstObject) ) {

                // Selecting the assistant that is already selected skips deselect and calls
                // select() again on it.
                if ( selectedAssistant != null && !selectedAssistant.equals(asstObject) ) {
                    selectedAssistant.deselect(this);
                    selectedAssistant = null;
                }

                try {
                    asstObject.select(this);
                }
                catch (InvalidUserStateException ex) {

                    // rethrow unless the assistant is already phone authenticated
                    if(!asstObject.getphoneAuthenticated()) {
                        throw ex;
                    }
                }

                selectedAssistant = asstObject;

                // getDevice looks up the device the manager is on now, so after a device switch
                // the catch-up covers the new device; lines not in managerLines are skipped, and a
                // CCNException only ends the catch-up early while the selection stands.
                try {

                    // notify assistant of any existing calls on the manager's line

                    ICCNDevice device = ctiProvider.getDevice( getDeviceName() );
                    for (Enumeration lines = device.EnumerateLines(); lines.hasMoreElements(); ) {

                        ICCNLine line = (ICCNLine)lines.nextElement();

                        if ( managerLines.isMgrLine(line.getName()) ) {

                            if (line.isOpen()) {
                                for ( Enumeration calls = line.EnumerateCalls(); calls.hasMoreElements(); ) {
                                    ICCNCall call = (ICCNCall)calls.nextElement();
                                    notifyAssistantExistingCall(call,call.getInfo());
                                }
                            }

                            // send line in service
                            MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());
                            // In-service state comes from the MgrLine, which LineInService and
                            // LineOutOfService keep current, not from the CTI line.
                            if (mgrLine != null && mgrLine.getInService() ){
                                notifyAssistantLineInService(line);
                            }
                        }
                    }

                    // in the case where the assistant has logged in since the last time the mwi was on
                    // for the manager, let the assistant know, that the mwi is on.
                    if(mwiOn) {
                        notifyAssistantMWIStatusChanged();
                    }
                }
                catch (CCNException e) {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " setSelectedAssistant() - unable to notify " + asstObject + " of existing calls on the manager's line -- Exception " + e);
                        MAServiceImpl.trace.serviceDebugTrace( e );
                    }
                }
            } else {
                // error
                MAServiceImpl.trace.errorTrace(this + " setSelectedAssistant() - " + asstObject + " is not a configured assistant");
            }
        } else {
            if ( selectedAssistant != null ) {
                selectedAssistant.deselect(this);
            }
            selectedAssistant = null;
        }

        if ( phoneDisplay != null ) {

            phoneDisplay.setAsstAvail( selectedAssistant != null );
            updatePhoneDisplay();
        }
    }

    /**
     * Loads the configured assistants on first use: when the list is empty it calls
     * setConfiguredAssistants, which hands this manager to MAData.getAssistants, and if that adds
     * nothing every later call asks again. It returns whatever defaultAssistant holds afterwards.
     */
    public Assistant getDefaultAssistant() {

        synchronized( configuredAssistants ) {
            if ( configuredAssistants.isEmpty() ) {
                setConfiguredAssistants();
            }
        }
        return defaultAssistant;
    }

    public void setDefaultAssistant(Assistant defaultAssistant) {
        this.defaultAssistant = defaultAssistant;
    }

    /**
     * Same lazy load as getDefaultAssistant; Vector.elements() enumerates the Vector itself rather
     * than a copy, so changes made through addAssistant and removeAssistant can show up while a
     * caller is enumerating.
     */
    public Enumeration getConfiguredAssistants() {

        synchronized( configuredAssistants ) {
            if ( configuredAssistants.isEmpty() ) {
                setConfiguredAssistants();
            }
        }

        return configuredAssistants.elements();
    }

    /**
     * this returns the array of Assistants
     * @return Assistant[]
     */
    public Assistant[] getConfAssistants(){
        // Same lazy load, then a snapshot array, so later changes to the configured list do not
        // show up in the returned array.
        synchronized( configuredAssistants ) {
            if ( configuredAssistants.isEmpty() ) {
                setConfiguredAssistants();
            }
        }
        Assistant a[] = new Assistant[configuredAssistants.size()];
        configuredAssistants.copyInto(a);
        return a;
    }

    /**
     * A clone, so updateConfiguredAssistants can enumerate it while removing IDs from the field
     * itself.
     */
    public Vector getConfiguredAssistantsUserIDs() {
        return (Vector)configuredAssistantsUserIDs.clone();
    }

    /**
     * Stores a copy so the caller's Vector can change without affecting this manager; null becomes
     * an empty Vector, and since this is the field's only assignment it is never null after
     * construction.
     */
    public void setConfiguredAssistantsUserIDs(Vector v) {
        if (v != null) {
            configuredAssistantsUserIDs = (Vector)v.clone();
        } else {
            configuredAssistantsUserIDs = new Vector();
        }
    }

    public void setDefaultAssistantUserID( String userID ) {
        this.defaultAssistantUserID = userID;
    }

    public String getDefaultAssistantUserID() {
        return defaultAssistantUserID;
    }

    public void setIsMobileManager( boolean flag ) {
      _isMobileManager = flag;
    }

    public boolean getIsMobileManager() {
      return _isMobileManager;
    }

    public String getConfiguredDeviceName() {
             return _configuredDeviceName;
    }

    /**
     * Changing this changes which device handleEvent, phoneLogin and switchDevices treat as the
     * manager's own device.
     */
    public void setConfiguredDeviceName(String deviceName) {
            _configuredDeviceName = deviceName;
    }

    //////////////////////////////////////////////////////////////////////
    // Line object method

    public String[] getMgrLineNumbers() {
        // Line numbers in configured order, taken from the ManagerLines Vector.
        return managerLines.getMgrLineNumbers();
    }

    /**
     * An unknown line name gives false plus an error trace; a known line counts as in service only
     * after LineInService has marked it.
     */
    public boolean isMgrLineInService( String lineName ) {

        boolean inService = false;

        MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(lineName);

        if ( mgrLine != null ) {
            inService = mgrLine.getInService();
        } else {
            MAServiceImpl.trace.errorTrace(this + " isMgrLineInService() - " + lineName + " is not a manager line" );
        }

        return inService;

    }


    // Fills in the voice mail pilot numbers of the manager lines.
    public void FillVoiceMailDNs() throws MADataException {

        String[] mgrDN = managerLines.getMgrLineNumbers();

        StringTokenizer st = null;
        String dn = null;
        String vm = null;

        if( mgrDN.length == 0 )
            return;


        // Get the corresponding VoiceMail pilot for the mgrDN, as "line|vmbox"
        String vmDN[] = MAData.getVoiceMailPilotForDN(mgrDN);

        // A null answer from MAData is traced and no mailbox changes.
        if(vmDN != null) {

            for(int i=0;i<vmDN.length;i++) {

                 st = new StringTokenizer(vmDN[i], "|");
                 if(st.countTokens()==2) {

                    dn = st.nextToken();
                    vm = st.nextToken();

                    MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(dn);
                    if ( mgrLine != null ) {
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " FillVoiceMailDNs() - line=" + dn + " vmbox=" + vm );
                        }
                        mgrLine.setVoiceMailboxNumber(vm);  
                    } else {
                        MAServiceImpl.trace.errorTrace(this + " FillVoiceMailDNs() - manager line info is null" );
                    }

                 } else {
                     //error
                     MAServiceImpl.trace.errorTrace(this + " FillVoiceMailDNs() - voiceMail is not valid " + vmDN[i] );
                 }
            }
        } else {
            //error
            MAServiceImpl.trace.errorTrace(this  + " FillVoiceMailDNs() - unable to get voicemail DNs" );
        }
     }

    /**
     * Sets one line's mailbox directly; MgrLine stores null as an empty string, which transferToVM
     * treats as a mailbox that is not configured.
     */
    public void setVM(String DN, String vmDN){
        MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(DN);
        if ( mgrLine != null ) {
            mgrLine.setVoiceMailboxNumber(vmDN);
        } else {
            MAServiceImpl.trace.errorTrace(this + " setVM() - manager line info is null, could not set voice mail " );
        }
    }

    // Opens all lines for the manager

    public void openManagerLines() throws LineOpenFailedException {

        // Opens the manager's lines on deviceName in two phases. First it creates the device and
        // seeds mwiHash with false for every line on it, a failure there being only traced. Then
        // each manager line is opened through User.openLine and registered in ServiceMap under
        // line and device, and openLines() is called. A null deviceName is only traced and the
        // method returns normally without opening anything. LineOpenFailedException is traced and
        // rethrown.
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " openManagerLines()" );
        }

        // initialize the mwiHash
        try {
            ICCNDevice device = ctiProvider.createDevice(this.getDeviceName());
            for(Enumeration lines = device.EnumerateLines(); lines.hasMoreElements();){
                ICCNLine line = (ICCNLine)lines.nextElement();
                // Entries cover every line on the device, not only manager lines, so a lit lamp on
                // any of them counts toward mwiOn in execute().
                mwiHash.put(line.getName(), new Boolean(false));
            }
        } catch (Exception ex) {
            MAServiceImpl.trace.errorTrace(this + " openManagerLines() - could not initialize mwiHash");
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( ex);
            }
        }

        try {
            if ( ( deviceName != null ) && ( managerLines != null ) ) {

                // create the table of associations of lines with a user
                String[] lineNumber = managerLines.getMgrLineNumbers();

                for(int i=0; i<lineNumber.length; i++) {

                    super.openLine(lineNumber[i]);
                    // These ServiceMap entries are removed again by phoneLogout, switchDevices and
                    // updateAttributes when the lines are closed.
                    ServiceMap.addUser( lineNumber[i], deviceName, this );

                }

                openLines();

            }

            else {
                MAServiceImpl.trace.errorTrace(this + " openManagerLines() - device name not configured" ); 
            }

        } catch (LineOpenFailedException le) {

            MAServiceImpl.trace.errorTrace(this + " openManagerLines() - can not open line on device " + deviceName ); 

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(le);
            }
            // Rethrown so that ManagerOperations, phoneLogin(String), handleEvent and
            // updateAttributes can undo the login or log the manager out.
            throw le;
        }
    }

    /**
     * Picks the assistant to select at login: the default assistant if it is logged in, available
     * and phone-available, otherwise the first configured assistant that passes the same three
     * tests, otherwise null. getDefaultAssistant() is called first so the lazy load has run before
     * defaultAssistant is read directly.
     */
    public Assistant getAvailableAssistant() {

        if ( ( getDefaultAssistant() != null ) &&
             ( defaultAssistant.isLoggedIn() ) &&
             ( defaultAssistant.getIsAvailable() ) &&
             ( defaultAssistant.getIsPhoneAvailable() ) ) {

            return defaultAssistant;
        }

        for ( Enumeration assistants = getConfiguredAssistants(); assistants.hasMoreElements(); ) {
            Assistant a = (Assistant)assistants.nextElement();
            if ( (a.isLoggedIn()) && (a.getIsAvailable()) && (a.getIsPhoneAvailable()) ) {
                return a;
            }
        }

        return null;

    }

    /**
     * Logs the manager in on its current device. A mobile manager on its configured device first
     * gets a RetryConnectToEM poller, which keeps running even when this call throws.
     */
    public void phoneLogin() throws LoginFailedException{

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin()" );
        }

        if ( _isMobileManager ){

            // kickoff the RetryConnectToEM child thread
            if ( _configuredDeviceName.compareTo(getDeviceName()) == 0 ) {
                RetryConnectToEM retry = new RetryConnectToEM(this);
                retry.setName("RetryConnectToEMChildThread");
                retry.start();
            }

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - hasDeviceProfile=" + hasDeviceProfile() + " configuredDeviceName=" + _configuredDeviceName + " currentDeviceName="+getDeviceName());
            }

            // Refused here; when the RetryConnectToEM poller started above later switches the
            // manager to a device, it runs ManagerOperations from its own thread.
            if ( hasDeviceProfile() && _configuredDeviceName.compareTo(getDeviceName()) == 0 ){
                throw(new LoginFailedException("Manager not logged into a device"));
            }
        }
        ManagerOperations();

    }

    /**
     * Moves the manager to newDevice and logs in there. switchDevices returning false, for lines
     * missing on the new device or a CTI error, becomes LoginFailedException. The rest matches
     * ManagerOperations, except that a line-open failure is reported as false and
     * loggedOutMalicious is left as it was.
     */
    public boolean phoneLogin(String newDevice) throws LoginFailedException{

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - newDevice="+newDevice );
        }

        boolean retVal = switchDevices(newDevice);

        if ( !retVal ) {

            throw(new LoginFailedException("Unable to switch device for manager"));
        }

        try {
            setLoggedIn(true);
            openManagerLines();
            MAServiceImpl.numOfManagersActive++;
            MAServiceImpl.numOfCurrentSessions++;

            // Assign the default assistant
            Assistant availAsst = getAvailableAssistant();
            try {
                setSelectedAssistant( availAsst );
            } catch (InvalidUserStateException e) {
                // should never happen, but catch exception and mark the assistant UNAVAILABLE
                MAServiceImpl.trace.errorTrace(this + " phoneLogin() - InvalidUserStateException - selecting " + availAsst );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
                availAsst.setIsAvailable(false);
            }

            return true;

        }catch ( LineOpenFailedException e ) {
            setLoggedIn(false);
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - LineOpenFailedException" );
                MAServiceImpl.trace.serviceDebugTrace( e );
            }
            return false;
        }


    }

    /**
     * Undoes a login: clears the display, closes lines and device, removes the ServiceMap entries
     * and decrements the counters, all only while logged in, so a second call does not decrement
     * twice. The assistant is deselected in either case.
     */
    public void phoneLogout(){

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogout()" );
        }

        if(isLoggedIn()){

             clearPhoneDisplay();
             if ( ( deviceName != null ) && ( managerLines != null ) ) {
                 closeLines();
                 closeDevice();

                 String[] lineNumber = managerLines.getMgrLineNumbers();

                 for(int i=0; i<lineNumber.length; i++){
                    ServiceMap.removeUser( lineNumber[i], deviceName );
                 }
            }

             MAServiceImpl.numOfManagersActive--;
             MAServiceImpl.numOfCurrentSessions--;
             setLoggedIn(false);
        }

        // if we have selected an assistant, deselect him... will be reselected during
        // next login.

        try {
            setSelectedAssistant( null );
        } catch (InvalidUserStateException e) {
            // should never happen
            MAServiceImpl.trace.errorTrace(this + " phoneLogout() - InvalidUserStateException " + e.getMessage() );
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( e );
            }
        }


    }

    /**
     * Queues a redirect of the call to one manager line and returns true once it is queued, not
     * once it completes. It returns false for an unknown line, for a line whose stored forward
     * type is not 0, or when putting on the queue is interrupted. Lines start at forward type 0,
     * so they count as not forwarded until execute() or LineCallForwardChanged stores another
     * type.
     */
    public boolean routeToManagerLine(String mgrLineName, ICCNCall call) {

        boolean callRouted = false;

        //////////////////////////////////////////////////////////
        // lookup primary/contact line number (i.e., primary)

        MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(mgrLineName);

        if(mgrLine != null) {
            // check if CFA is set
            if (( mgrLine.getForwardType() == 0 ) ) {

                if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace( this + " routeToManagerLine() - redirecting call=" + call + " to line=" + mgrLineName );
                }
                try {
                    // do the redirect on the  CTI Operation Q
                    CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(call, mgrLineName, false, 2, 0, 0, "");
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                    ctiOperationQueue.put(ctiQueueObject);
                    callRouted = true;
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " routeToManagerLine() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }
            }
            else {
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace( this + " routeToManagerLine() - call forward all set - unable redirecting call=" + call + " to line=" + mgrLineName );
                }
            }
        }

        return callRouted;

    }

    /**
     * Decides where a call arriving at the route point goes, in this order: the filter (only with
     * a selected assistant and filtering on), then SAC, then back to the called party. Example:
     * filterType 1, caller on the inclusive list, SAC on and divert type 1: the filter leaves
     * routeToAssistant false, so the call is redirected to the divert number; with SAC off the
     * same call goes back to calledParty. Every redirect is queued, and while the manager is
     * logged out the call is left untouched.
     */
    public void handleRoutePointNewCallEvent( ICCNCall call, ICCNCallInfo callInfo   ) {

        boolean routeToAssistant = false;

        String calledParty        = callInfo.getCalledParty();
        String callingParty       = callInfo.getCallingParty();

        if( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - call=" + call + " callingParty=" + callingParty + " calledParty=" + calledParty );
        }

        if (loggedIn) {

            ////////////////////////////////////////////////
            // get selected assistant for the manager

            Assistant assistant = getSelectedAssistant();

            ////////////////////////////////////////////////
            // processFilter

            if ( assistant != null && getFilterOn() ) {

                FilterList inclusiveFilterList = null;
                FilterList exclusiveFilterList = null;

                // filter type 1 (inclusive): callers on the list go to the manager, all others to the assistant.
                // any other filter type (exclusive): callers on the list go to the assistant.

                if ( getFilterType() == 1 ) {

                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - checking inclusive filters" );
                    }

                    inclusiveFilterList = getInclusiveFilterList();

                    // If caller is not on the filter list, send call to assistant

                    if (inclusiveFilterList.filterMatch(callingParty)) {
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - match found route to manager" );
                        }
                    }

                    else {
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - no match found route to assistant" );
                        }
                        routeToAssistant = true;
                    }

                }  else {

                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - checking exclusive filters" );
                    }

                    exclusiveFilterList = getExclusiveFilterList();

                    // If caller is on the filter list, send call to assistant

                    if ( exclusiveFilterList.filterMatch(callingParty) ) {
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - match found route to assistant" );
                        }
                        routeToAssistant = true;
                    }
                    else {
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - no match found route to manager" );
                        }
                    }
                }
                
            }

            ////////////////////////////////////////////////
            // deliver call to assistant

            if ( routeToAssistant == true) {

                // routeToAsstLine returning false means the assistant side did not take the call,
                // and the call is then redirected back to calledParty.
                if ( assistant.routeToAsstLine(this, calledParty, call) ) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - redirecting it to " + assistant );
                    }
                }

                else  {
                    // need to reroute call to manager -- make sure it doesn't loop!
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - redirecting it to " + this + " at " + calledParty );
                    }

                    try {

                        // do the redirect on the CTI Operation Q
                        CTICallRedirectOperation ctiRedirectOperation;

                        // The fifth argument is 1 when the original party equals the called party
                        // and 0 otherwise; the same choice is repeated in every send-back branch
                        // below.
                        if(callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 1, 0, "");
                        }
                        else {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 0, 0, "");
                        }
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " handleRoutePointNewCallEvent() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }
                }
            }

            ////////////////////////////////////////////////
            // no filter to try, maybe send to divAll destination

            else if ( getSacOn() ) {

                TargetDestination divertTarget = getDivertTarget();

                // Divert type 1 sends the call to the configured number; otherwise it goes to the
                // selected assistant, and with no assistant back to the called party.
                if ( divertTarget.getTargetType() == 1 ) {

                    String destination = divertTarget.getTargetNumber();

                    try {
                        // do the redirect on the CTI Operation Q
                        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                            MAServiceImpl.trace.serviceDebugTrace(this + " handleRoutePointNewCallEvent() - DivAll routing call to " + destination);
                        }

                        CTICallRedirectOperation ctiRedirectOperation;

                        // When the original and called parties match, the called party is kept as
                        // the preferred original called party (fifth argument 2).
                        if(callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, destination, true, 2, 2, 0, callInfo.getCalledParty());
                        }
                        else {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, destination, true, 2, 0, 0, "");
                        }
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " handleRoutePointNewCallEvent() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }
                }
                else if ( assistant != null ) {

                    if ( assistant.routeToAsstLine(this, calledParty, call) ) {
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - DivAll routing call to " + assistant );
                        }
                    }

                    else {
                        // need to reroute call to manager -- make sure it doesn't loop!
                        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                            MAServiceImpl.trace.serviceDebugTrace(this + " handleRoutePointNewCallEvent() - redirecting it to " + this + " at " + calledParty);
                        }

                        try {

                            // do the redirect on the CTI Operation Q
                            CTICallRedirectOperation ctiRedirectOperation;

                            if(callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                                ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 1, 0, "");
                            }
                            else {
                                ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 0, 0, "");
                            }
                            EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                            ctiOperationQueue.put(ctiQueueObject);
                        }
                        catch ( InterruptedException ie ) {
                            MAServiceImpl.trace.errorTrace(this + " handleRoutePointNewCallEvent() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                                MAServiceImpl.trace.serviceDebugTrace( ie );
                            }
                        }

                    }
                }
                else {

                    // need to reroute call to manager -- make sure it doesn't loop!
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                        MAServiceImpl.trace.serviceDebugTrace(this + " handleRoutePointNewCallEvent() - redirecting it to " + this + " at " + calledParty);
                    }

                    try {

                        // do the redirect on the CTI Operation Q
                        CTICallRedirectOperation ctiRedirectOperation;

                        if(callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 1, 0, "");
                        }
                        else {
                            ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 0, 0, "");
                        }
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " handleRoutePointNewCallEvent() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }
                }
            }
            else {

                // need to reroute call to manager -- make sure it doesn't loop!
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace( this + " handleRoutePointNewCallEvent() - redirecting it to " + this + " at " + calledParty );
                }

                // Reached when the filter did not send the call to the assistant and SAC is off,
                // which includes every call while no assistant is selected and SAC is off.
                try {

                    // do the redirect on the CTI Operation Q
                    CTICallRedirectOperation ctiRedirectOperation;

                    if(callInfo.getOriginalParty().equals(callInfo.getCalledParty())) {
                        ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 1, 0, "");
                    }
                    else {
                        ctiRedirectOperation = new CTICallRedirectOperation(call, calledParty, true, 2, 0, 0, "");
                    }
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " handleRoutePointNewCallEvent() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }
            }
        }
        else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " handleRoutePointNewCallEvent () - unable to process as this manager is logged out");
            }
        }
    }

    public boolean getLampModeChangedEnabled(){
        return true;
    }
    
    /**
     * Handles a line coming into service while logged in: the assistant is told, a ringer setting
     * matching DND is queued (1 with DND on, 0 off), a manager line also gets a forwarding query
     * and is marked in service, and every line gets a line-info query. The forwarding and
     * line-info results are applied later, when execute() runs those operations.
     */
    public void LineInService( ICCNLine line ) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " LineInService() - line="+line.getName());
        }


        if (loggedIn) {


            //notify your Assistant that the Line is InService.

            notifyAssistantLineInService(line);

            int ringerStatus = 0;
            if(getDndOn()) {
                ringerStatus = 1;
            }

            try {
                // do the SetRingerStatus on the CTI Operation Q
                CTILineSetRingerOperation ctiLineSetRingerOperation = new CTILineSetRingerOperation(line, ringerStatus);
                EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiLineSetRingerOperation);
                ctiOperationQueue.put(ctiQueueObject);
            }
            catch ( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + " LineInService() - Exception while putting line.SetRingerStatus request in the CTI Queue " + ie.getMessage() );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( ie );
                }
            }
            if ( managerLines.isMgrLine(line.getName()) ) {

                // do the getCtiForwarding on the CTI Operation Q
                try {
                    CTILineGetForwardInfoOperation ctiLineGetForwardInfoOperation = new CTILineGetForwardInfoOperation(line);
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiLineGetForwardInfoOperation);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " LineInService() - Exception while putting line.getCtiForwarding request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }
                // Marked in service right after the forwarding query is queued, before its result
                // arrives, so until execute() stores the result the line keeps its earlier forward
                // type.
                MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());

                if (mgrLine != null){
                         mgrLine.setInService(true);
                }
            }
            // do the getLineInfo on the CTI Operation Q
            try {
                CTILineGetInfoOperation ctiLineGetInfoOperation = new CTILineGetInfoOperation(line);
                EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiLineGetInfoOperation);
                ctiOperationQueue.put(ctiQueueObject);
            }
            catch ( InterruptedException ie ) {
                MAServiceImpl.trace.errorTrace(this + " LineInService() - Exception while putting line.getLineInfo request in the CTI Queue " + ie.getMessage() );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( ie );
                }
            }
        } else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " LineInService () - unable to process as this manager is logged out");
            }
        }

    }

    /**
     * The assistant is told only while logged in, but the MgrLine is marked out of service and the
     * line's message-waiting entry reset in any case; mwiOn itself is recomputed only when the
     * next line-info result reaches execute().
     */
    public void LineOutOfService( ICCNLine line, int reason) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " LineOutOfService() - line="+line.getName());
        }


        if (loggedIn) {

            //notify your Assistant that the Line is OutOfService.

            notifyAssistantLineOutOfService(line);
        } else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " LineOutOfService () - unable to process as this manager is logged out");
            }
        }

        if ( managerLines.isMgrLine(line.getName()) ) {

            MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());

            if (mgrLine != null){
                mgrLine.setInService(false);
            }

        }

        mwiHash.put(line.getName(), new Boolean(false));



    }

    /**
     * Stores forwarding for a manager line while logged in. With several entries the last one's
     * type is kept, and a null array means no forwarding (0). Unlike the forwarding-query result
     * handled in execute(), a type 1 entry with an empty destination is stored as 1 here.
     */
    public void LineCallForwardChanged( ICCNLine line, CCNCallForwardInformation[] forwardArray ){

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " LineCallForwardChanged() - line="+line.getName());
            }

            if (loggedIn) {
            // update the forward state of the manager line

            MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());

            if (mgrLine != null){
                if ( forwardArray != null ){
                    for (int i =0; i < forwardArray.length; i++){
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( this + " LineCallForwardChanged() - manager line=" +line.getName() + "  forwardType="+forwardArray[i].getForwardType()+
                                             " forwardDestination="+forwardArray[i].getForwardDestination() ); 
                        }

                        mgrLine.setForwardType(forwardArray[i].getForwardType());
                    }
                }
                else {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " LineCallForwardChanged() - manager line=" +line.getName() + " no forward info" ); 
                    }
                    mgrLine.setForwardType(0);
                }
            }

            }

            else if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this + " LineCallForwardChanged () - unable to process as this manager is logged out");
            }

        }

    public boolean getLineForwardAllStatusEnabled(){
        return true;
    }


    /**
     * For calls on manager lines: if the call's global ID matches the intercept pending from
     * interceptCall, an answer is queued and the pending ID cleared, so only the first matching
     * call is answered; every manager-line call is then reported to the assistant. Calls on other
     * lines and all calls while logged out are ignored.
     */
    public void NewCall( ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                        int farEndpointCallManagerID, int farEndpointType,
                        String mediaDeviceName, int mediaResourceId ) {

        if (loggedIn) {
            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " NewCall() - line=" + lineName + " call=" + call + " state=" + state );
                }

                // if an intercept request is pending, we should answer the call now
                CCNGlobalCallID gcID = getInterceptPendingGCID();

                if ( gcID != null && call.getGlobalCallID().equals(gcID) ) {
                    try {
                        // do the Answer on the CTI Operation Q
                        CTICallAnswerOperation ctiAnswerOperation = new CTICallAnswerOperation(call);
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiAnswerOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " NewCall() - Exception while putting Answer request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }
                    setInterceptPendingGCID(null);
                }

                notifyAssistantNewCall(call,callInfo);
            }
        }else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " NewCall () - unable to process as this manager is logged out");
            }
        }
    }


    /**
     * Reports a call already present on a manager line to the assistant; setSelectedAssistant uses
     * the same notification for its catch-up.
     */
    public void ExistingCall( ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                             int farEndpointCallManagerID, int farEndpointType, int cause,
                             CCNParticipantInfo[] conferenceParties, String mediaDeviceName, int mediaResourceId,
                             boolean mediaTransmitActive, boolean mediaReceiveActive,
                             boolean bHoldReversionDelivered ) {
        if (loggedIn) {
            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {

                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " ExistingCall() - line=" + lineName + " call=" + call + " state=" + state );
                }

                notifyAssistantExistingCall(call,callInfo);
            }
        } else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " ExistingCall () - unable to process as this manager is logged out");
            }
        }
    }

    /**
     * Records the state in mCallState before notifying, so getCallState() gives the latest state
     * seen on any manager line.
     */
    public void CallStateChanged( ICCNCall call, ICCNCallInfo callInfo, int state, int cause,
                                 String fwdDestinationAddress, String mediaDeviceName, int mediaResourceId  ) {
        if (loggedIn) { 
            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {

                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " CallStateChanged() - line=" + lineName + " call=" + call + " state=" + state );
                }
                setCallState(state);

                notifyAssistantCallStateChanged(call,callInfo,state);
            } 
        } else {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " CallStateChanged () - unable to process as this manager is logged out" );
            }
        }

    }

    /**
     * Only the four party strings from callInfo reach the assistant; the two changed flags and the
     * far end type are not passed on.
     */
    public void CallPartyInfoChanged( ICCNCall call, ICCNCallInfo callInfo, boolean callingPartyChanged,
                                     boolean calledPartyChanged, int farEndPointType ) {
        if (loggedIn) {
            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " CallPartyInfoChanged() - line=" + lineName + " call=" + call );
                }

                notifyAssistantCallPartyInfoChanged(call,callInfo.getCallingParty(),callInfo.getCallingPartyName(),callInfo.getCalledParty(),callInfo.getCalledPartyName());
            }
        } else {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " CallPartyInfoChanged () - unable to process as this manager is logged out" );
            }
        }

    }

    public void CallPrivacyChangedEvent( ICCNCall call, String callingParty, String callingPartyName, String calledParty, String calledPartyName,
                                     String unModifiedCallingParty, String unModifiedCalledParty, int reason, boolean callingPi,
                                     boolean callingNamePi, boolean calledPi, boolean calledNamePi ) {
        if (loggedIn) {
            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {

                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " CallPrivacyChangedEvent() - line=" + lineName + " call=" + call );
                }

                notifyAssistantCallPrivacyChanged(call);
            }
        } else {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " CallPrivacyChangedEvent () - unable to process as this manager is logged out" );
            }
        }

    }

    /**
     * The reopen for reasons 9 and 7 runs whether or not the manager is logged in and without
     * comparing the closed device with deviceName; openFailedDevice only traces its own failures.
     */
    public void DeviceClosed( ICCNDevice device, int reason  ) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " DeviceClosed() - device=" +  device.getName()
                                                    + "; Reason: "+reason);
        }

        if (loggedIn) {
            if ( (device.getName()).compareTo(deviceName) == 0 ) {
            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " DeviceClosed () - unable to process as this manager is logged out");
            }
        }
        if ( reason == SOFTKEY_ALREADY_CONTROLLED || reason ==DEVICE_ALREADY_REGISTERED) {
            // try to reopen the manager's lines
            openFailedDevice(this);
        }
    }

    /**
     * Each in-service event while logged in starts a new UpdatePhoneDisplayThread, which
     * initializes and sends the display with retries on its own thread.
     */
    public void DeviceInService( ICCNDevice device ) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " DeviceInService() - device=" +  device.getName());
        }

        if (loggedIn) {
            // update the display
            UpdatePhoneDisplayThread updt = new UpdatePhoneDisplayThread(this, this);
            updt.start();
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " DeviceInService () - unable to process as this manager is logged out");
            }
        }

    }

    /**
     * Only traces; the data the device sends is not acted on.
     */
    public void DeviceDataEvent( ICCNDevice device, String deviceDataObject ) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " DeviceDataEvent() - device=" +  device.getName() + " : " + deviceDataObject );
        }

        if ( !loggedIn && MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace(this + " DeviceDataEvent () - unable to process as this manager is logged out");
        }

    }

    /**
     * The rate check runs first, even for a logged-out manager, and may itself call phoneLogout
     * before the key is looked at. Watch, DND and SAC toggles are queued with the opposite of the
     * current value, and execute() refreshes the display once each completes. The other three keys
     * hand the call or device to immediateDivertCall, transferToVM and interceptCall.
     */
    public void DeviceSoftKeyPressed( ICCNDevice device, int softKeyID, ICCNCall call ) {

        // check if the soft key is being pressed more than the threshold number of times
        checkNumberOfRequestsPerSec();

        if (loggedIn) {

            // This local hides the field; it and the line string only feed the trace, with a
            // placeholder when the event carries no device or call.
            String deviceName = "-- null --";

            if ( device != null ) {
                deviceName = device.getName();
            }

            String line = "-- null --";

            if ( call != null ) {
                line = call.getLineName();
            }

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( "CTI EVENT" + " -- " + this + " DeviceSoftKeyPressed() - received device softkey pressed event for device=" + deviceName + " line=" + line + " softkey=" + softKeyID );
            }

            switch ( softKeyID ) {
            case 67:
                // toggle watch
                try {
                    // do the SetWatchOn on the CTI Operation Q
                    SetWatchOnOperation setWatchOnOperation = new SetWatchOnOperation(this, (getWatchOn() != true ));
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,setWatchOnOperation, false);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " DeviceSoftKeyPressed() - Exception while putting set watch on request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }

                break;

            case 69:
                // toggle do not disturb
                try {
                    // do the SetDNDOn on the CTI Operation Q
                    SetDndOnOperation setDndOnOperation = new SetDndOnOperation(this, (getDndOn() != true ));
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,setDndOnOperation, false);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " DeviceSoftKeyPressed() - Exception while putting set DND on request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }

                break;

            case 70:
                // toggle SAC
                try {
                    // do the SetSacOn on the CTI Operation Q
                    SetSacOnOperation setSacOnOperation = new SetSacOnOperation(this, (getSacOn() != true ));
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,setSacOnOperation, false);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " DeviceSoftKeyPressed() - Exception while putting set SAC on request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }

                break;

            case 65:
                immediateDivertCall(call, device);
                break;

            case 68:
                transferToVM(call, device);
                break;

            case 66:
                interceptCall(device);
                break;

            default:

                // undefined soft key
                MAServiceImpl.trace.errorTrace(this + " DeviceSoftKeyPressed - undefined softkey ID=" +softKeyID);
                break;

            }
        }
        else {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " DeviceSoftKeyPressed - unable to process as this manager is logged out");
            }
        }

    }

    /**
     * Shows an alerting entry for the call, skipped when the calling party is the line itself. The
     * text is the calling name when it is neither empty nor a single space and
     * getCallingPartyNamePi() is true, "Private" when that flag is false, and otherwise the number
     * when getCallingPartyPi() is true or "Unknown Number". Example: empty name, number flag true
     * and number 5000 give "5000".
     */
    public void handleNewCallAssistant( Assistant asst, ICCNCall call, ICCNCallInfo callInfo ) {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleNewCallAssistant() - assistant=" + asst + " call=" + call );
        }

        if ( !callInfo.getCallingParty().equals(call.getLineName()) ) {

            String displayLine = new String("");

            if ( !(callInfo.getCallingPartyName()).equals("") &&
                 !(callInfo.getCallingPartyName()).equals(null) &&
                 !(callInfo.getCallingPartyName()).equals(" ") ) {
                if(callInfo.getCallingPartyNamePi()){
                     displayLine = callInfo.getCallingPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCallingPartyPi() ){
                     displayLine = callInfo.getCallingParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }

            phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_ALERTING, displayLine, call.getCallID() );

            // The entry reaches the phone only when updatePhoneDisplay sends the rebuilt status,
            // which happens here only while watch is on.
            if ( watchOn ) {
                updatePhoneDisplay();
            }
        }
    }


    /**
     * Only lamp 15 is handled. Off (any mode but 2) resets every line's message-waiting entry and
     * queues a line-info query per line; execute() recomputes mwiOn as those results come in, so a
     * lamp still lit on another line keeps it on. Example: lines A and B, only B still lit: both
     * reset, B's result returns mode 2 and mwiOn stays true. On (mode 2) sets mwiOn at once and
     * notifies only if it was off.
     */
    public void LampModeChanged( ICCNDevice device, int lamp, int instance, int mode ) {

        // lamp 15 is the message waiting lamp, mode 2 is on
        if ( lamp == 15 ) {

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " LampModeChanged() - manager=" + getName()
                                                        + " instance=" + instance + " mode=" + ((mode == 2)?"on":"off") );
            }

            if (mode != 2){
                for(Enumeration lines = device.EnumerateLines(); lines.hasMoreElements();){

                    ICCNLine line = (ICCNLine)lines.nextElement();
                    mwiHash.put(line.getName(), new Boolean(false));

                }

                // For all lines of a manager, do GetLineInfo.
                // When you process the result, check the lamp mode for
                // message waiting.
                // If mwi on, set line[i] on
                // Else if mwi off, set line[i] off

                for(Enumeration lines = device.EnumerateLines(); lines.hasMoreElements();){

                    ICCNLine line = (ICCNLine)lines.nextElement();

                    try {
                        CTILineGetInfoOperation ctiLineGetInfoOperation = new CTILineGetInfoOperation(line);
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiLineGetInfoOperation);
                        ctiOperationQueue.put(ctiQueueObject);
                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " LampModeChanged() - Exception while putting line.getLineInfo request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }

                }

                return;
            }

            if ( !mwiOn ) {

                mwiOn = true;

                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(this + " send mwi on message to assistant");
                }

                // notify selected assistant of MWI status change
                notifyAssistantMWIStatusChanged();
            }
        }
    }

    /**
     * Updates the assistant's call entry from call.getState(); the state argument only appears in
     * the trace. The party shown is the called side when the line placed the call and the calling
     * side otherwise, chosen in the same name, Private, number, Unknown Number order as
     * handleNewCallAssistant. State 8 becomes CALL_CONNECTED and 14 or 1 CALL_IDLE; other states
     * change nothing.
     */
    public void handleCallStateChangedAssistant( Assistant asst, ICCNCall call, ICCNCallInfo callInfo, int state )
    {
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleCallStateChangedAssistant() - assistant=" + asst + " call=" + call + " state=" + state );
        }

        int callState = call.getState();

        // determine which Directory Number to display on the phone

        String displayLine = new String("");

        if ( callInfo.getCallingParty().equals(call.getLineName()) ) {
            if ( !(callInfo.getCalledPartyName()).equals("") &&
                 !(callInfo.getCalledPartyName()).equals(null) &&
                 !(callInfo.getCalledPartyName()).equals(" ") ) {
                if(callInfo.getCalledPartyNamePi()){
                     displayLine = callInfo.getCalledPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCalledPartyPi() ){
                     displayLine = callInfo.getCalledParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
        }
        else {
            if ( !(callInfo.getCallingPartyName()).equals("") &&
                 !(callInfo.getCallingPartyName()).equals(null) &&
                 !(callInfo.getCallingPartyName()).equals(" ") ) {
                if(callInfo.getCallingPartyNamePi()){
                     displayLine = callInfo.getCallingPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCallingPartyPi() ){
                     displayLine = callInfo.getCallingParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
        }

        if ( callState == 8 ) {

            phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_CONNECTED, displayLine, call.getCallID() );

            if ( watchOn ) {
                updatePhoneDisplay();
            }
        }

        if ( callState == 14 || callState == 1 ) {
            phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_IDLE, displayLine, call.getCallID() );
            if ( watchOn ) {
                updatePhoneDisplay();
            }
        }

    }

    //////////////////////////////////////////////////////////
    // --------------- handleCallPartyInfoChangedAssistant ----------------------

    public void handleCallPartyInfoChangedAssistant( Assistant asst, ICCNCall call, ICCNCallInfo callInfo, int state ) {

        // Marks the call connected with the refreshed party text, whatever the call's state; the
        // choice of party follows handleCallStateChangedAssistant.
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleCallPartyInfoChangedAssistant() - assistant=" + asst + " call=" + call + " state=" + state );
        }

       // determine which Directory Number to display on the phone

       String displayLine = new String("");

       if ( callInfo.getCallingParty().equals(call.getLineName()) ) {
           if ( !(callInfo.getCalledPartyName()).equals("") &&
                 !(callInfo.getCalledPartyName()).equals(null) &&
                 !(callInfo.getCalledPartyName()).equals(" ") ) {
               if(callInfo.getCalledPartyNamePi()){
                     displayLine = callInfo.getCalledPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCalledPartyPi() ){
                     displayLine = callInfo.getCalledParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
        }
       else {
           if ( !(callInfo.getCallingPartyName()).equals("") &&
                 !(callInfo.getCallingPartyName()).equals(null) &&
                 !(callInfo.getCallingPartyName()).equals(" ") ) {
               if(callInfo.getCallingPartyNamePi()){
                     displayLine = callInfo.getCallingPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCallingPartyPi() ){
                     displayLine = callInfo.getCallingParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
        }

       phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_CONNECTED, displayLine, call.getCallID() );

       if ( watchOn ) {
           updatePhoneDisplay();
        }
    }

    //////////////////////////////////////////////////////////
    // --------------- handleExistingCallAssistant ----------------------

    public void handleExistingCallAssistant( Assistant asst, ICCNCall call, ICCNCallInfo callInfo ) {

        // Rebuilds the entry for a call found during assistant selection: states 1 and 14 become
        // idle, 2 and 3 alerting and 8 connected, other states leave the entry alone, and with
        // watch on the phone is refreshed even when nothing changed.
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleExistingCallAssistant() - assistant=" + asst + " call=" + call );
        }

       // determine which Directory Number to display on the phone

       String displayLine = new String("");

       if ( callInfo.getCallingParty().equals(call.getLineName()) ) {
           if ( !(callInfo.getCalledPartyName()).equals("") &&
                 !(callInfo.getCalledPartyName()).equals(null) &&
                 !(callInfo.getCalledPartyName()).equals(" ") ) {
                if(callInfo.getCalledPartyNamePi()){
                     displayLine = callInfo.getCalledPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCalledPartyPi() ){
                     displayLine = callInfo.getCalledParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
       }
       else {
           if ( !(callInfo.getCallingPartyName()).equals("") &&
                 !(callInfo.getCallingPartyName()).equals(null) &&
                 !(callInfo.getCallingPartyName()).equals(" ") ) {
                if(callInfo.getCallingPartyNamePi()){
                     displayLine = callInfo.getCallingPartyName();
                } else {
                     displayLine = "Private";
                }
            }

            if ( displayLine.equals("") ||  displayLine.equals(null) || displayLine.equals(" ") ) {
                 if(callInfo.getCallingPartyPi() ){
                     displayLine = callInfo.getCallingParty();
                 } else {
                     displayLine = "Unknown Number";
                 }
            }
        }

       int callState = call.getState();

       switch ( callState ) {

       case 1:
       case 14:

           phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_IDLE, displayLine, call.getCallID() );
           break;

       case 2:
       case 3:

           phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_ALERTING, displayLine, call.getCallID() );
           break;

       case 8:

           phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_CONNECTED, displayLine, call.getCallID() );
           break;

       default:
           break;
       }

       if ( watchOn ) {
            updatePhoneDisplay();
            }
    }

    //////////////////////////////////////////////////////////
    // --------------- handleCallClosedAssistant ----------------------

    public void handleCallClosedAssistant( Assistant asst, CCNCallID callID ) {

        // Sets the closed call's entry to idle with a single space as the party text, and
        // refreshes the phone only while watch is on.
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " handleCallClosedAssistant() - assistant=" + asst + " callID=" + callID );
        }

        phoneDisplay.passCallEvent( asst, PhoneDisplayBuilder.CALL_IDLE, " ", callID );

        if ( watchOn ) {
            updatePhoneDisplay();
        }

    }

    /**
     * Pushes the DND state to every line on the current device as a queued ringer operation (1
     * with DND on, 0 off), first opening the device and any line that is not yet open. Any
     * exception, including from getDevice or an Open call, stops the remaining lines and is only
     * traced.
     */
    private void setDndOnAllLines() {

        int ringerStatus = 0;
        if(getDndOn()) {
            ringerStatus = 1;
        }

        try{
            ICCNDevice device = ctiProvider.getDevice(this.getDeviceName());

            for(Enumeration lines = device.EnumerateLines(); lines.hasMoreElements();){

                ICCNLine line = (ICCNLine)lines.nextElement();

                if(!device.isOpen()){

                    device.Open(this, 12);
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( this + " setDndOnAllLines() - opened device " + this.getDeviceName());
                    }
                }
                else {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( this + " setDndOnAllLines() - device:" + this.getDeviceName() + " already open");
                    }
                }

                if(!line.isOpen()){
                    line.Open(this);
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( this + " setDndOnAllLines() - opened line " + line.getName());
                    }
                }
                else {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( this + " setDndOnAllLines() - line:" + line.getName()+" already open");
                    }
                }

                try {
                    // do the SetRingerStatus on the CTI Operation Q
                    CTILineSetRingerOperation ctiLineSetRingerOperation = new CTILineSetRingerOperation(line, ringerStatus);
                    EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiLineSetRingerOperation);
                    ctiOperationQueue.put(ctiQueueObject);
                }
                catch ( InterruptedException ie ) {
                    MAServiceImpl.trace.errorTrace(this + " setDndOnAllLines() - Exception while putting line.SetRingerStatus request in the CTI Queue " + ie.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( ie );
                    }
                }
            }
        }
        catch (Exception e){
            //error
            MAServiceImpl.trace.errorTrace(this + " setDndOnAllLines() - Exception while setting DND on lines " + e );
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( e );
            }
        }
    }

    /**
     * Divert softkey: a call on a manager line goes to the divert number when the divert type is
     * 1, else to the selected assistant, else to the line's voicemail. A null call, a call on
     * another line or a failed route to the assistant shows the key-not-active message on the
     * device.
     */
    private void immediateDivertCall(ICCNCall  call, ICCNDevice device){

        if ( call != null ) {

            String lineName = call.getLineName();

            if ( managerLines.isMgrLine(lineName) ) {

                TargetDestination immediateDivertTarget = getDivertTarget();

                if(immediateDivertTarget.getTargetType() ==  1) {
                    String targetNumber = immediateDivertTarget.getTargetNumber();
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( this + "immediateDivertCall() - immediate divert to targetNumber="+targetNumber);
                    }
                    try {
                        // do the Redirect on the CTI Operation Q
                        CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(call, targetNumber, false, 2, 0, 0, "");
                        EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation, true);
                        ctiOperationQueue.put(ctiQueueObject);

                    }
                    catch ( InterruptedException ie ) {
                        MAServiceImpl.trace.errorTrace(this + " immediateDivertCall() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( ie );
                        }
                    }
                }
                else {
                    Assistant assistant = getSelectedAssistant();

                    if(assistant != null){
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( this + " immediateDivertCall() - immediate divert to "+assistant);
                        }
                        if(!assistant.routeToAsstLine(this, call.getLineName(), call))
                        {
                            // print that key is not Active:
                            showThatKeyNotActiveMsg(device);
                            MAServiceImpl.trace.errorTrace(this + " immediateDivertCall() - immediate divert to "+assistant+" failed");
                        }

                    }
                    else {
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( this + " immediateDivertCall() - no assistant selected, sending call to VM");
                        }
                        transferToVM(call, device);
                    }
                }
            }
            else {
                // print that key is not active on device
                showThatKeyNotActiveMsg(device);
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(this + " immediateDivertCall() - call is on non-manager line=" + lineName);
                }
            }
        }
        else {
            // print that key is not active on device
            showThatKeyNotActiveMsg(device);
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " immediateDivertCall() - call is on line not open");
            }
        }
    }

    private void setInterceptPendingGCID( CCNGlobalCallID gcID ) {
        interceptPendingGCID = gcID;
    }

    private CCNGlobalCallID getInterceptPendingGCID(){
        return interceptPendingGCID;
    }


    /**
     * Intercept softkey: takes the assistant and call ID that phoneDisplay reports as current and
     * asks that assistant to intercept its proxy-line call. A non-null global call ID is stored so
     * NewCall can answer the call when it arrives on a manager line; a missing assistant, call ID
     * or global ID shows the key-not-active message instead.
     */
    private void interceptCall( ICCNDevice device ) {

       Assistant assistant = phoneDisplay.getCurrentCalledAssistant();

       if (assistant != null) {

           if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
               MAServiceImpl.trace.serviceDebugTrace( this + " interceptCall() - intercept call at " + assistant );
           }

           CCNCallID callID = phoneDisplay.getCurrentCallID();

           if (callID != null) {

               CCNGlobalCallID gcID = assistant.interceptProxyLineCall(this, callID);

               if ( gcID != null ) {
                   setInterceptPendingGCID(gcID);
               }
               else {

                   // print that key is not Active:
                   showThatKeyNotActiveMsg(device);

                   if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                       MAServiceImpl.trace.serviceDebugTrace(this + " interceptCall() - can not intercept call, GCID is null ");
                   }
               }
           }
           else {
               // print that key is not Active:
               showThatKeyNotActiveMsg(device);
               if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                   MAServiceImpl.trace.serviceDebugTrace(this + " interceptCall() - can not intercept call, no phone display current call");
               }
           }
       }
       else {

           // print that key is not Active:
           showThatKeyNotActiveMsg(device);
           if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
               MAServiceImpl.trace.serviceDebugTrace(this + " interceptCall() - can not intercept call, no phone display current called assistant");
           }
       }
    }

    /**
     * Voicemail softkey: redirects a manager-line call to that line's mailbox, refilling mailbox
     * numbers from MAData first when getInitInProgress() is true. The redirect passes 2 as its
     * fifth argument with the manager line number last, the pattern the DivAll branch uses to keep
     * the called party. An empty mailbox, a data error, a call on another line or a null call
     * shows the key-not-active message.
     */
    private void transferToVM(ICCNCall call, ICCNDevice device){

        if ( call != null ) {

            String lineName = call.getLineName();

            MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(lineName);

            if ( mgrLine != null ) {
                try{

                    String destinationNumber = null;

                    // The voice mail numbers may not be filled in yet while
                    // initialization is in progress, so fill them in now.
                    if ( MAServiceImpl.getInitInProgress() ) {
                        FillVoiceMailDNs();
                    }

                    destinationNumber = mgrLine.getVoiceMailboxNumber();

                    if(destinationNumber !=null && destinationNumber.length()>0){

                        try {
                            // do the Redirect on the CTI Operation Q
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                                MAServiceImpl.trace.serviceDebugTrace( this + " transferToVM() - vmbox="+destinationNumber);
                            }

                            CTICallRedirectOperation ctiRedirectOperation = new CTICallRedirectOperation(call, destinationNumber, false, 2, 2, 0, mgrLine.getLineNumber());
                            EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiRedirectOperation, true);
                            ctiOperationQueue.put(ctiQueueObject);

                        }
                        catch ( InterruptedException ie ) {
                            MAServiceImpl.trace.errorTrace(this + " transferToVM() - Exception while putting redirect request in the CTI Queue " + ie.getMessage() );
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                                MAServiceImpl.trace.serviceDebugTrace( ie );
                            }
                       }
                  }
                  else {

                      // print that key is not Active:
                      showThatKeyNotActiveMsg(device);

                      if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                            MAServiceImpl.trace.serviceDebugTrace(this + " transferToVM() - vmbox number not configured");
                      }
                  }
                }
                catch (MADataException ex ) {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                         MAServiceImpl.trace.errorTrace(this + " handleTransferToVoiceMailSoftkey() - Failure while getting VoiceMail from DB" + ex.getMessage() );
                    }
                    // print that key is not Active:
                    showThatKeyNotActiveMsg(device);
                }
             }
            else {

                // print that key is not Active:
                showThatKeyNotActiveMsg(device);
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(this + " transferToVM() - call is on non-manager line");
                }
            }
        }
        else {
            // print that key is not Active:
            showThatKeyNotActiveMsg(device);
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " transferToVM() - call is on line not open");
            }
        }
     }

    //////////////////////////////////////////////////////////////////////
    // manager-specific helper methods

    public void setConfiguredAssistants(){
        // Hands this manager to MAData.getAssistants; the lazy loaders call it only while
        // configuredAssistants is empty and while holding that Vector's lock.
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " setConfiguredAssistants()" );
        }
        MAData.getAssistants(this);
    }

    /**
     * Lists the assistants that are logged in, available and phone-available, with the default
     * assistant moved to the front. Example: configured A, B, C, all ready, default C gives C, A,
     * B; if C is not ready the result is A, B.
     */
    public VectorLight getAvailableAssistants() {

        VectorLight out = new VectorLight();

        for ( Enumeration assistants = getConfiguredAssistants(); assistants.hasMoreElements(); ) {

            Assistant a = (Assistant)assistants.nextElement();

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this + " getAvailableAssistants() - got " + a );
            }

            if ( (a.isLoggedIn()) && (a.getIsAvailable() ) && (a.getIsPhoneAvailable()) ) {

                if ( a.equals( getDefaultAssistant() ) ) {
                    out.insertElementAt(a,0);
                } else  {
                    out.addElement(a);
                }
            }
        }

        return out;
    }

    /**
     * Drops both the ID, when it is non-empty, and the object; the default assistant and the
     * selection are left for callers such as updateConfiguredAssistants and
     * updateManager_deletedAssistant to handle.
     */
    public void removeAssistant(Assistant assistant){
        if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace(this + " removeAssistant() - removing " + assistant + " as a  configured assistant");
        }
        if(assistant.getUserID()!=null && assistant.getUserID().length() > 0 && assistant.getUserID() != "" && assistant.getUserID() != " " ) {
            MAServiceImpl.trace.serviceDebugTrace(this + " removeAssistant() - removing user-id " + assistant.getUserID());
            configuredAssistantsUserIDs.removeElement(assistant.getUserID());
        }
        configuredAssistants.removeElement(assistant);
    }

    /**
     * Adds only the object, with no duplicate check; the caller keeps configuredAssistantsUserIDs
     * in step, as updateConfiguredAssistants does.
     */
    public void addAssistant(Assistant assistant){
        if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace(this + " addAssistant() - adding " + assistant + " to configured assistants");
        }
        configuredAssistants.addElement(assistant);
    }

    /**
     * Resolves the default assistant first, turning an unknown user into MADataException, then
     * writes everything through MAData.UpdateManager. Fields are assigned only after that write
     * succeeds, so any failure leaves the in-memory settings unchanged. A null or empty default ID
     * is stored as an empty string and leaves defaultAssistant null.
     */
    public synchronized void updateManagerConfig(String defaultAssistantID, TargetDestination sacTarget, TargetDestination divertTarget,
                                            TargetDestination intercomTarget, FilterList inclusiveFilterList, FilterList exclusiveFilterList)
                                            throws MADataException {

        // check and resolve dependencies of objects: Default Assistant

        Assistant defaultAssistant = null;

        if (defaultAssistantID != null && !defaultAssistantID.equals("")) {
            try {
                defaultAssistant = (Assistant) MAData.getUser(defaultAssistantID );
            }
            catch (MADataException mde) {
                MAServiceImpl.trace.errorTrace( this + " updateManagerConfig() - MADataException " + mde.getMessage() );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( mde );
                }
                throw mde;
            }
            catch (UserNotFoundException e) {
                MAServiceImpl.trace.errorTrace( this + " updateManagerConfig() - UserNotFoundException " + e.getMessage() );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
                throw new MADataException("default Assistant not found " + e.getMessage());
            }
        } else {
            defaultAssistantID = "";
        }

        // update MA database with parameters

        try {

            // The device written here is always the configured one, not the device the manager is
            // on now.
            MAData.UpdateManager( this.getUserID(), this.getUserHandle(),
                                 this.getName(), _configuredDeviceName, this.getIntercomDN(),
                                  this.getLanguage(), this.getShortcutKeys(), managerLines.getMgrLineInfo(),
                                  intercomTarget, divertTarget,
                                  defaultAssistantID,
                                  inclusiveFilterList, exclusiveFilterList );

            // assign parameters to manager object

            filterInclusive = inclusiveFilterList;
            filterExclusive = exclusiveFilterList;
            this.divertTarget = divertTarget;
            this.intercomTarget = intercomTarget;
            this.defaultAssistantUserID = defaultAssistantID;
            this.defaultAssistant = defaultAssistant;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " updateManagerConfig() - updated to database/directory" );
                this.dump();
            }
            return;
        }
        catch(MADataException de) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " updateManagerConfig() - MADataException -" + de.getMessage() );
                MAServiceImpl.trace.serviceDebugTrace( de );
                this.dump();
            }
            throw de;
        }
    }

    /**
     * Like updateManagerConfig, but builds the divert target and filter lists from raw values,
     * keeps the current intercom target, and writes a configuration-trace record for each setting
     * that changed. The requestor is labelled Manager when it equals this manager's ID ignoring
     * case, otherwise Assistant. All comparisons read the current fields, which is why the
     * assignments come last.
     */
    public synchronized void updateManagerConfigInfo(String requestor, String defaultAssistantID, int divertTargetType, String divertTargetDN,
                                            String[] inclusiveFilter, String[] exclusiveFilter)
                                            throws MADataException {

        ChangeLogTraceModuleImpl configTrace;

        configTrace = MAServiceImpl.getConfigTrace();

        // check and resolve dependencies of objects: Default Assistant

        Assistant defaultAssistant = null;

        if (defaultAssistantID != null && defaultAssistantID.length() > 0) {
            try {
                defaultAssistant = (Assistant) MAData.getUser(defaultAssistantID );
            }
            catch (MADataException mde) {
                MAServiceImpl.trace.errorTrace( this + " updateManagerConfigInfo() - MADataException " + mde.getMessage() );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( mde );
                }
                throw mde;
            }
            catch (UserNotFoundException e) {
                MAServiceImpl.trace.errorTrace( this + " updateManagerConfigInfo() - UserNotFoundException " + e.getMessage() );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
                throw new MADataException("default Assistant not found " + e.getMessage());
            }
        } else {
            defaultAssistantID = "";
        }

        // update MA database with parameters
        TargetDestination divertTarget = new TargetDestination();
        divertTarget.setTargetType(divertTargetType);
        divertTarget.setTargetNumber(divertTargetDN);
        FilterList inclusiveFilterList = new FilterList(inclusiveFilter);
        FilterList exclusiveFilterList = new FilterList(exclusiveFilter);

        try {

            MAData.UpdateManager( this.getUserID(), this.getUserHandle(),
                    this.getName(), _configuredDeviceName, this.getIntercomDN(),
                    this.getLanguage(), this.getShortcutKeys(), managerLines.getMgrLineInfo(),
                    intercomTarget, divertTarget,
                    defaultAssistantID,
                    inclusiveFilterList, exclusiveFilterList );

            // Record layout: leading empty field, Manager, manager ID, requestor role, requestor,
            // setting name, old value, new value.
            if (!(defaultAssistantID.equalsIgnoreCase(this.getDefaultAssistantUserID()))) {
                if(requestor.equalsIgnoreCase(this.getUserID())) {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+ ",Default Assistant,"+ this.getDefaultAssistantUserID() +","+defaultAssistantID);
                }
                else {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+ ",Default Assistant,"+ this.getDefaultAssistantUserID() +","+defaultAssistantID);
                }
            }

            // A divert type change logs both sides (the number for type 1, Assistant otherwise)
            // and, when the new type is 1, also the new number with a blank old value; with the
            // type unchanged, a changed number is logged only for type 1.
            if (this.getDivertTarget().getTargetType() != divertTarget.getTargetType()) {
                if(requestor.equalsIgnoreCase(this.getUserID())) {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+",Divert Type,"+(this.getDivertTarget().getTargetType() == 1 ? "Directory Number: "+this.getDivertTarget().getTargetNumber():"Assistant")+","+(divertTarget.getTargetType() == 1 ? "Directory Number: "+ divertTarget.getTargetNumber():"Assistant"));
                }
                else {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+",Divert Type,"+(this.getDivertTarget().getTargetType() == 1 ? "Directory Number: "+this.getDivertTarget().getTargetNumber():"Assistant")+","+(divertTarget.getTargetType() == 1 ? "Directory Number: "+ divertTarget.getTargetNumber():"Assistant"));
                }
                if (divertTarget.getTargetType() == 1) {
                    if(requestor.equalsIgnoreCase(this.getUserID())) {
                        configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+ ",Divert Target Number," + " ," + divertTarget.getTargetNumber());
                    }
                    else {
                        configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+ ",Divert Target Number," + " ," + divertTarget.getTargetNumber());
                    }
                }
            }
            else if (divertTarget.getTargetType() == 1) {
                if (!this.getDivertTarget().getTargetNumber().equals(divertTarget.getTargetNumber())) {
                    if(requestor.equalsIgnoreCase(this.getUserID())) {
                        configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+ ",Divert Target Number,"+ this.getDivertTarget().getTargetNumber()+","+divertTarget.getTargetNumber());
                    }
                    else {
                        configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+ ",Divert Target Number,"+ this.getDivertTarget().getTargetNumber()+","+divertTarget.getTargetNumber());
                    }
                }
            }

            // Lists count as unchanged when their sizes match and every old entry is in the new
            // list, so order does not matter: old [a, b] and new [b, a] log nothing, while old [a,
            // b] and new [a, c] log both lists.
            boolean listChanged = false;
            if (inclusiveFilterList.size() == this.getInclusiveFilterList().size()) {
                for (Enumeration e = this.getInclusiveFilterList().elements(); e.hasMoreElements();) {
                    if (inclusiveFilterList.contains(e.nextElement()) == false) {
                        listChanged = true;
                        break;
                    }
                }
            }
            else {
                listChanged = true;
            }
            if (listChanged) {
                String previousInclusiveFilterList = this.getInclusiveFilterList().toString();
                String newInclusiveFilterList = inclusiveFilterList.toString();
                // ',' is the field separator of the configuration trace, so replace it by ';' in the lists
                previousInclusiveFilterList =  previousInclusiveFilterList.replace(',',';');
                newInclusiveFilterList = newInclusiveFilterList.replace(',', ';');
                if(requestor.equalsIgnoreCase(this.getUserID())) {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+ ",Inclusive Filter List,"+ previousInclusiveFilterList +","+ newInclusiveFilterList + " ");
                }
                else {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+ ",Inclusive Filter List,"+ previousInclusiveFilterList +","+ newInclusiveFilterList + " ");
                }
            }
            listChanged = false;
            if (exclusiveFilterList.size() == this.getExclusiveFilterList().size()) {
                for (Enumeration e = this.getExclusiveFilterList().elements(); e.hasMoreElements();) {
                    if (exclusiveFilterList.contains(e.nextElement()) == false) {
                        listChanged = true;
                        break;
                    }
                }
            }
            else {
                listChanged = true;
            }
            if (listChanged) {
                String previousExclusiveFilterList = this.getExclusiveFilterList().toString();
                String newExclusiveFilterList = exclusiveFilterList.toString();
                previousExclusiveFilterList =  previousExclusiveFilterList.replace(',',';');
                newExclusiveFilterList = newExclusiveFilterList.replace(',', ';');
                if(requestor.equalsIgnoreCase(this.getUserID())) {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Manager,"+requestor+ ",Exclusive Filter List,"+ previousExclusiveFilterList +","+ newExclusiveFilterList + " ");
                }
                else {
                    configTrace.configTrace(",Manager,"+this.getUserID()+",Assistant,"+requestor+ ",Exclusive Filter List,"+ previousExclusiveFilterList +","+ newExclusiveFilterList + " ");
                }
            }
            // assign parameters to manager object

            filterInclusive = inclusiveFilterList;
            filterExclusive = exclusiveFilterList;
            this.divertTarget = divertTarget;
            this.defaultAssistantUserID = defaultAssistantID;
            this.defaultAssistant = defaultAssistant;

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " updateManagerConfigInfo() - updated to database/directory" );
                this.dump();
            }
            return;
        }
        catch(MADataException de) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " updateManagerConfigInfo() - MADataException -" + de.getMessage() );
                MAServiceImpl.trace.serviceDebugTrace( de );
                this.dump();
            }
            throw de;
        }
    }
    //////////////////////////////////////////////////////////////////////////////

    abstract void initPhoneDisplay();

    /**
     * Rebuilds the phone status text in the manager's language, or MAData's default when none is
     * set, and sends it through the CTI queue; it does nothing while logged out, and failures are
     * dropped, traced only with debug tracing on.
     */
    public void updatePhoneDisplay() {

        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace( this + " updatePhoneDisplay()" );
        }

        if ( isLoggedIn() ) {

            Hashtable dict = new Hashtable();
            try {

                String language = getLanguage(1);

                if(language == null) {
                    language = MAData.getDefaultLanguage(1);
                }

                dict = dictReader.getDictionary(language);

                String phoneStatusObject = phoneDisplay.createPhoneStatusObject(dict);

                // Goes through ctiOperationQueue, unlike UpdatePhoneDisplayThread, which executes
                // its pass-through operation itself.
                SendDeviceDataObject(ctiOperationQueue, phoneStatusObject);
            }
            catch (Exception e) {
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.errorTrace(this + " updatePhoneDisplay() - Exception sending update XML/skinny message to phone: " + e.getMessage());
                    MAServiceImpl.trace.serviceDebugTrace(e);
                }
            }
        }
    }

    /**
     * phoneLogout and switchDevices call this while still logged in, before the lines are closed.
     */
    abstract void clearPhoneDisplay();

    public PhoneDisplayBuilder getPhoneDisplay() {
        return phoneDisplay;
    }

    /**
     * Called by updateConfiguredAssistants after the selected assistant has been removed and
     * deselected.
     */
    abstract void assistantUnavailableEvent(Assistant assistant);

    // Manager fields are stored as '|'-separated tokens:
    // (unused), watch on, DND on, filter on, SAC on, filter type
    public void reconstruct(String data) throws MAInconsistantDataException {

        // A null string leaves the current flags. Fields are taken by position, and
        // StringTokenizer merges adjacent separators, so every field must be non-empty: "x|a||c"
        // puts c into dndOn. A non-numeric filter type throws NumberFormatException after the
        // earlier flags have been set, and tokens past the sixth are only traced.
        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
            MAServiceImpl.trace.dataDebugTrace( this + " reconstruct() - Manager Fields in DB = " + data );
        }

        if ( data == null ) {
            MAServiceImpl.trace.errorTrace( this + " reconstruct() - Manager Fields in DB = null, returning " );
            return;
        }

        int fieldCount = 0;
        StringTokenizer st = new StringTokenizer(data, "|");

        while ( st.hasMoreTokens() ) {

            String cStr = st.nextToken();

            if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                MAServiceImpl.trace.dataDebugTrace( this + " reconstruct() - Current field token = " + cStr );
            }

            switch ( fieldCount ) {
            case 0:
                break;
            case 1:
                watchOn = getbooleanValueForString(cStr);
                break;
            case 2:
                dndOn = getbooleanValueForString(cStr);
                break;
            case 3:
                filterOn = getbooleanValueForString(cStr);
                break;
            case 4:
                sacOn = getbooleanValueForString(cStr);
                break;
            case 5:
                filterType = Integer.parseInt(cStr);
                break;
            default:
                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                    MAServiceImpl.trace.dataDebugTrace( this + " reconstruct() - field not supported, field count = " + fieldCount );
                }
                break;
            }

            fieldCount++;
        }
    }

    /**
     * Brings the configured assistants in line with assistantIds: IDs no longer listed are
     * removed, clearing the default and deselecting when they match and telling the assistant,
     * then new IDs are added. Example: present [a, b] and new [b, c] remove a and add c. An empty
     * list deletes the manager. A data error or unknown user stops the update partway and is
     * rethrown, and changes made before it stay.
     */
    public synchronized void updateConfiguredAssistants(VectorLight assistantIds) throws MADataException, UserNotFoundException {

        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants()" );
        }

        if ( assistantIds.size() > 0 ) {

            // A cloned snapshot, so removing IDs from the field in the loop does not disturb this
            // enumeration, and the add pass compares against the list as it was before any
            // removal.
            Vector presentAssistantsVector = getConfiguredAssistantsUserIDs();
            String assistantUserID = null;

            // remove the assistants which are no longer configured
            for ( Enumeration presentAssistants = presentAssistantsVector.elements(); presentAssistants.hasMoreElements(); ) {

                assistantUserID = (String)presentAssistants.nextElement();

                if ( !assistantIds.contains(assistantUserID) ) {

                    configuredAssistantsUserIDs.removeElement(assistantUserID);

                    try {
                        Assistant removedAssistant = (Assistant) MAData.getUser(assistantUserID);

                        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                            MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - remove Assistant " + removedAssistant );
                        }

                        removeAssistant(removedAssistant);

                        // The default is matched by ID ignoring case, while the selection check
                        // below compares Assistant objects.
                        if ( assistantUserID.equalsIgnoreCase(getDefaultAssistantUserID()) ) {
                            setDefaultAssistantUserID(null);
                            setDefaultAssistant(null);
                        }

                        if ( removedAssistant.equals(getSelectedAssistant()) ) {
                            if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                                MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - removed Assistant " + removedAssistant + "is the selected assistant - deselecting this assistant" );
                            }
                            removedAssistant.deselect(this);
                            assistantUnavailableEvent(removedAssistant);
                        }

                        // The assistant side is updated last, after this manager no longer lists
                        // it.
                        removedAssistant.updateAssistant_removeManager(this);
                    }
                    catch (MADataException mde) {
                        MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - MADataException" + mde.getMessage() );
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( mde );
                        }
                        throw mde;
                    }
                    catch (UserNotFoundException e) {
                        MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - UserNotFoundException" + e.getMessage() );
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( e );
                        }
                        throw e;
                    }
                }
            }

            // add the newly configured assistants
            for ( Enumeration updatedAssistants = assistantIds.elements(); updatedAssistants.hasMoreElements(); ) {

                assistantUserID = (String)updatedAssistants.nextElement();

                if ( !presentAssistantsVector.contains(assistantUserID) ) {

                    configuredAssistantsUserIDs.addElement(assistantUserID);

                    try {
                        Assistant addedAssistant = (Assistant) MAData.getUser(assistantUserID);

                        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                            MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - add Assistant " + addedAssistant );
                        }

                        addAssistant(addedAssistant);
                    }
                    catch (MADataException mde) {
                        MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - MADataException:" + mde.getMessage() );
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( mde );
                        }
                        throw mde;
                    }
                    catch (UserNotFoundException e) {
                        MAServiceImpl.trace.dataDebugTrace( this + " updateConfiguredAssistants() - UserNotFoundException:" + e.getMessage() );
                        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                            MAServiceImpl.trace.serviceDebugTrace( e );
                        }
                        throw e;
                    }
                }
            }
        }
        else {
            // no assistants left for this manager
            deleteManager();
        }
    }

    /**
     * Applies directory changes to device, mobile flag, intercom number and line set. If device,
     * intercom or lines changed, the old lines and device are closed and unregistered, the new
     * values applied and openManagerLines run again, whether or not the manager is logged in, and
     * a failure there logs the manager out. Assistants hear about device or intercom changes.
     * Last, a manager logged out by the softkey rate check is logged in again.
     */
    public void updateAttributes(String _deviceName, String _lineMode, String _mobileManager, String _intercomDN,
                                 Vector _managerLines) {

        // Compared with the configured device, not the current one, so a mobile manager sitting on
        // another device does not count as a device change.
        boolean deviceChanged = !getConfiguredDeviceName().equals(_deviceName);
        if ( MAServiceImpl.trace.dataDebugTraceEnabled() && deviceChanged ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - device changed " + _deviceName );
        }

        // Boolean(String) is true only for "true" in any case, so "TRUE" gives true and "yes" or
        // null give false; XOR with the current flag shows whether it changed.
        Boolean newIsMobileManager = new Boolean(_mobileManager);
        boolean isMobileManagerChanged = getIsMobileManager() ^ newIsMobileManager.booleanValue();
        if ( MAServiceImpl.trace.dataDebugTraceEnabled() && isMobileManagerChanged ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - is mobile manager changed " + newIsMobileManager.booleanValue() );
        }

        boolean intercomDNChanged = !getIntercomDN().equals(_intercomDN);
        if ( MAServiceImpl.trace.dataDebugTraceEnabled() && intercomDNChanged ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - intercom line changed " + _intercomDN );
        }

        boolean linesChanged = false;
        Vector linesRemoved = new Vector();
        Vector linesAdded = new Vector();

        String[] presentMgrLineNumber = managerLines.getMgrLineNumbers();

        // Lines present now but missing from _managerLines count as removed, and the next loop
        // finds added ones. Example: now [1001, 1002], new [1002, 1003] removes 1001 and adds
        // 1003.
        for ( int i = 0; i < presentMgrLineNumber.length; i++ ) {
            if ( !_managerLines.contains(presentMgrLineNumber[i]) ) {
                linesChanged = true;
                linesRemoved.addElement(presentMgrLineNumber[i]);
                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                    MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - Assisted line removed " + presentMgrLineNumber[i] );
                }
            }
        }

        for ( Enumeration newManagerLines = _managerLines.elements(); newManagerLines.hasMoreElements(); ) {
            String newMgrLine = (String)newManagerLines.nextElement();
            if ( !managerLines.isMgrLine(newMgrLine) ) {
                linesChanged = true;
                linesAdded.addElement(newMgrLine);
                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                    MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - Assisted line added " + newMgrLine );
                }
            }
        }

        if ( ( deviceChanged || intercomDNChanged || linesChanged ) && ( deviceName != null ) && ( managerLines != null ) ) {
            closeLines();
            closeDevice();

            String[] lineNumber = managerLines.getMgrLineNumbers();

            for ( int i = 0; i < lineNumber.length; i++ ) {
                ServiceMap.removeUser( lineNumber[i], deviceName );
            }
        }

        if ( deviceChanged ) {
            setDeviceName(_deviceName);
            setConfiguredDeviceName(_deviceName);
        }

        if ( isMobileManagerChanged ) {
            setIsMobileManager(newIsMobileManager.booleanValue());
        }

        if ( intercomDNChanged ) {
            intercomDN = _intercomDN;
        }

        // The whole ManagerLines is rebuilt, so every MgrLine, kept lines included, restarts with
        // no mailbox number, forward type 0 and out of service until the reopened lines report
        // again.
        if ( linesChanged ) {
            Vector newMgrLineInfo = new Vector();
            for ( Enumeration newManagerLines = _managerLines.elements(); newManagerLines.hasMoreElements(); ) {
                MgrLineInfo mgrLineInfo = new MgrLineInfo((String)newManagerLines.nextElement(), true);
                newMgrLineInfo.addElement(mgrLineInfo);
            }
            managerLines = new ManagerLines(newMgrLineInfo);
        }

        if ( deviceChanged || intercomDNChanged || linesChanged ) {

            try {
                openManagerLines();
            }
            catch (LineOpenFailedException e) {
                MAServiceImpl.trace.errorTrace( this + " updateAttributes() - LineOpenFailedException" + e );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
                phoneLogout();
            }

            if ( deviceChanged || intercomDNChanged ) {
                for ( Enumeration assistants = getConfiguredAssistants(); assistants.hasMoreElements(); ) {
                    Assistant assistant = (Assistant)assistants.nextElement();
                    assistant.updateAssistant_ManagerChanged(this);
                    if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                        MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - sent information about manager changed to assistant " + assistant );
                    }
                }
            }
        }

        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - received update for a malicious user - trying to login again, loggedIn" + loggedIn + "loggedOutMalicious=" + loggedOutMalicious );
        }

        // a manager logged out for too many softkey hits is logged in again on update
        if ( !loggedIn && loggedOutMalicious ) {

            if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                MAServiceImpl.trace.dataDebugTrace( this + " updateAttributes() - received update for a malicious user - trying to login again" );
            }

            try {
                phoneLogin();
            }
            catch (LoginFailedException le) {
                MAServiceImpl.trace.errorTrace( this + " updateAttributes() - received update for a malicious user - failed to login again - caught exception" + le );
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( le );
                }
            }
        }
    }

    /**
     * Tells every configured assistant to drop this manager first; a data error there is rethrown
     * before logout, leaving the manager logged in and stored. Otherwise it logs out when needed
     * and removes the user from MAData.
     */
    public void deleteManager() throws MADataException {

        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
            MAServiceImpl.trace.dataDebugTrace( this + " deleteManager()" );
        }

        for ( Enumeration assistants = getConfiguredAssistants(); assistants.hasMoreElements(); ) {
            Assistant assistant = (Assistant)assistants.nextElement();
            try {
                assistant.updateAssistant_removeManager(this);
            }
            catch (MADataException mde) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace( mde );
                }
                throw mde;
            }
        }

        if ( isLoggedIn() ) {
            if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                MAServiceImpl.trace.dataDebugTrace( this + " deleteManager() - logging out." );
            }
            phoneLogout();
        }

        MAData.removeUser(this);
    }

    /**
     * Handles an assistant that has been deleted: removes it and clears the default assistant when
     * the IDs match ignoring case; a selection of that assistant is not changed here.
     */
    public void updateManager_deletedAssistant(Assistant removeAssistant) {

        if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
            MAServiceImpl.trace.dataDebugTrace( this + " updateManager_deletedAssistant() - removeAssistant=" + removeAssistant );
        }

        removeAssistant(removeAssistant);

        if ( getDefaultAssistantUserID() != null && getDefaultAssistantUserID().equalsIgnoreCase(removeAssistant.getUserID()) ) {
            setDefaultAssistantUserID(null);
            setDefaultAssistant(null);
        }
    }


    // ------------------------------------------------------------------------
    // UpdatePhoneDisplayThread
    // ------------------------------------------------------------------------

    static final class UpdatePhoneDisplayThread extends Thread {

        /**
         * Thread that initializes the display and then sends it straight to the device, outside
         * the CTI queue; man supplies the device name and the trace text, manager everything else,
         * and DeviceInService passes the same object for both.
         */
        private Manager man;
        private final Manager manager;

        public UpdatePhoneDisplayThread(final Manager manager, Manager m) {
            this.manager = manager;
            man = m;
        }

        public String toString() {
            return "UpdatePhoneDisplayThread - " + man;
        }

        /**
         * Up to 10 attempts, each after a 250 ms sleep, so about 2.5 s of waiting in all.
         * OperationFailedException leads to another attempt, while any other exception or the
         * manager logging out ends the thread. attempts is incremented just before execute(), once
         * the device has been found.
         */
        public void run(){
           // Send the phone display in a limited number of attempts.

           manager.initPhoneDisplay();

                long timeToSleep = 250L;
                int  attempts = 0;
                boolean successful = false;

                while ( (attempts < 10) && (!successful) ) {

                try{
                        Thread.sleep(timeToSleep);
                } catch (Exception e){
                    MAServiceImpl.trace.errorTrace(this + ": Error sleeping: " + e.getMessage() );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( e );
                    }

                }

                if (manager.isLoggedIn()) {

                    Hashtable dict = new Hashtable();
                    try {

                        String language = manager.getLanguage(1);

                        if(language == null) {
                            language = MAData.getDefaultLanguage(1);
                        }

                        dict = manager.dictReader.getDictionary(language);

                        String phoneStatusObject = manager.phoneDisplay.createPhoneStatusObject(dict);

                        MAServiceImpl.trace.serviceDebugTrace(this + " attempt Number " + attempts +
                                                               " " + this.getName());
                        MAServiceImpl.trace.serviceDebugTrace(this + " phoneStatusObject  to be sent " +
                                                               phoneStatusObject);

                        ICCNDevice device = manager.ctiProvider.getDevice(man.getDeviceName());

                        // the device data pass through is executed here directly, not through the CTI Operation Q
                        CTIDeviceDataPassThroughOperation ctiDeviceDataPassThroughOperation = new CTIDeviceDataPassThroughOperation(device, phoneStatusObject);

                        attempts++;

                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace(this + " update phone display for device=" + device.getName() + " attempt=" + attempts );
                        }
                        ctiDeviceDataPassThroughOperation.execute();

                        // sent without an exception, exit the loop and thread
                        successful = true;

                    }
                    catch (OperationFailedException oe) {
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.errorTrace(this + " - Temporary failure while trying to update phone display " + oe.getMessage());
                        }
                        // We got an exception so we have to try again, keep sending.
                    }
                    catch (Exception e) {
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.errorTrace(this + " - Exception while trying to update phone display " + e.getMessage());
                            MAServiceImpl.trace.serviceDebugTrace(e);
                        }
                        // This is unhandled exception, lets exit, for now.
                        successful = true;
                    }
                } else {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace(this + " not logged in");
                    }

                    // the manager has logged out in the meantime, just exit the thread.
                    successful = true;
                 }
            }
      }
    }

    // ------------------------------------------------------------------------
    // end of UpdatePhoneDisplayThread
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // ManagerLines class
    // ------------------------------------------------------------------------

    class ManagerLines {

        /**
         * Holds the manager lines twice: in a Vector in configured order and in a Hashtable keyed
         * by line number. A null input gives an empty set; a repeated line number appears twice in
         * the order but the map keeps only the last MgrLine. All access methods synchronize on
         * this object.
         */
        private Vector mgrLines;
        private Hashtable mgrLineNumberToMgrLine;

        public ManagerLines(Vector v) {
            if (v != null){

                mgrLineNumberToMgrLine = new Hashtable();

                mgrLines = new Vector(v.size());
                mgrLineNumberToMgrLine.clear();
                for(Enumeration mgrLineInfos = v.elements(); mgrLineInfos.hasMoreElements(); ){
                    MgrLineInfo mgrLineInfo = (MgrLineInfo)mgrLineInfos.nextElement();
                    MgrLine mgrLine = new MgrLine(Manager.this, mgrLineInfo);
                    mgrLines.addElement(mgrLine);
                    mgrLineNumberToMgrLine.put(mgrLine.getLineNumber(), mgrLine );
                }
            }
            else {
                mgrLineNumberToMgrLine = new Hashtable();
                mgrLines = new Vector();
                mgrLineNumberToMgrLine.clear();
            }
        }

        /**
         * Returns a shallow copy of the MgrLine list, whose objects are still shared; the
         * configuration writes pass it to MAData as the line info.
         */
        public synchronized Vector getMgrLineInfo(){
            return (Vector)mgrLines.clone();
        }

        /**
         * Lookups are exact string matches on the configured line number, so CTI line names must
         * equal those numbers for events to be treated as manager-line events.
         */
        public synchronized boolean isMgrLine( String lineName){
            return mgrLineNumberToMgrLine.containsKey(lineName);
        }

        public synchronized MgrLine getMgrLineForMgrLineNumber( String mgrLineNumber) {
            return (MgrLine)mgrLineNumberToMgrLine.get(mgrLineNumber);
        }

        /**
         * Built from the Vector, so numbers come back in configured order with any duplicates.
         */
        public synchronized String[] getMgrLineNumbers() {

            int i = 0;
            String[] lineNumber = new String[mgrLines.size()];

            for (Enumeration enumeration = mgrLines.elements(); enumeration.hasMoreElements(); ){
                MgrLine mgrLine = (MgrLine)enumeration.nextElement();
                lineNumber[i] = mgrLine.getLineNumber();
                i++;
            }
            return lineNumber;
        }
    }

    // ------------------------------------------------------------------------
    // end of ManagerLines class
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // MgrLine class
    // ------------------------------------------------------------------------

    static class MgrLine extends MgrLineInfo {

        /**
         * Extends the stored line info with runtime state: voicemail number, forward type and
         * in-service flag, starting as empty, 0 and false.
         */
        private String voiceMailboxNumber;
        private int forwardType;
        private boolean inService;

        private final Manager manager;

        public MgrLine(final Manager manager, MgrLineInfo mgrLineInfo ){
            super( mgrLineInfo.getLineNumber(), mgrLineInfo.getIsPrimary());
            this.manager = manager;
            this.inService = false;
            this.voiceMailboxNumber = new String("");
            this.forwardType = 0;
        }

        /**
         * Null is stored as an empty string, so getVoiceMailboxNumber never returns null.
         */
        public void setVoiceMailboxNumber( String voiceMailboxNumber ) {
            if (voiceMailboxNumber != null){
                this.voiceMailboxNumber = voiceMailboxNumber;
            } else {
                this.voiceMailboxNumber = new String("");
            }
        }

        public String getVoiceMailboxNumber() {
            return voiceMailboxNumber;
        }

        /**
         * 0 means no forwarding, and routeToManagerLine redirects to the line only while this is
         * 0.
         */
        public void setForwardType( int forwardType ){
           this.forwardType = forwardType;
        }

        public int getForwardType(){
           return forwardType;
        }

        public void setInService ( boolean status ){
           inService = status;
        }

        public boolean getInService() {
           return inService;
        }
    }

    // ------------------------------------------------------------------------
    // end of MgrLine class
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // RetryConnectToEM Thread
    // ------------------------------------------------------------------------

    final static class RetryConnectToEM extends Thread {

        /**
         * Poller for a mobile manager: it waits up to pollInterval (60000 ms) on wakeCondition,
         * asks emUtilHandle.getUserLoginStatus for the manager's device list, and switches to the
         * first device. It stops after a successful switch or once stopchildthread has set
         * StopFlag, and in both cases then runs ManagerOperations.
         */
        long pollInterval;
        private volatile boolean StopFlag;
        private final Manager manager;
        final AutoResettingCondition wakeCondition ;

        public RetryConnectToEM(final Manager manager){
            this.manager = manager;
            pollInterval = 60000L;
            StopFlag = false;
            wakeCondition = new AutoResettingCondition();

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace(this + " RetryConnectToEM: thread " + "starting");
            }
        }

        /**
         * The flag is read at the top of the loop, so the thread ends only after the current wait
         * and query; being volatile, the change is seen by the polling thread.
         */
        public void stopchildthread(){
            StopFlag = true;
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - got from EM: Stop method called");
            }
        }

        public void run(){

            while( !StopFlag ) {

                //Sleep for pollInterval then exit if Stop method called,
                //if not, query EM and exit if successful.
                try {

                    wakeCondition.waitTrue( pollInterval);

                } catch( Exception me  ) {
                    MAServiceImpl.trace.serviceDebugTrace("RetryConnectToEM: Interrupted ");
                }

                try {

                    // A null or empty list means no device yet and the loop polls again; an
                    // exception from the query is traced and polling also continues.
                    Vector devList = MAServiceImpl.emUtilHandle.getUserLoginStatus(manager.getUserID());

                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - got from EM:" + devList);
                    }

                    if ( devList != null && devList.size() >= 1 ) {

                        // Only the first device in the list is tried each round, and a failed
                        // switch waits a full interval before the next query.
                        boolean retVal = manager.switchDevices((String)devList.elementAt(0));

                        if ( !retVal ) {
                            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                                MAServiceImpl.trace.serviceDebugTrace(this + " RetryConnectToEM: switchDevices failed, thread will continue ");
                            }
                            continue;
                        }
                        else {
                        break;  // exit thread once we have found the list of devices.
                        }
                    }
                } catch (Exception ex ){
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace( this + " phoneLogin() - unable to query EM for Manager :"+manager.getUserID()+ " Error: " + ex.getMessage());
                        MAServiceImpl.trace.serviceDebugTrace( ex );
                    }
                }
            }

            // log the manager in on the current device
            manager.ManagerOperations();

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace(this + " RetryConnectToEM: thread exiting");
            }
        }
    }

    // ------------------------------------------------------------------------
    // end of RetryConnectToEM Thread
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // Notification methods
    // ------------------------------------------------------------------------

    protected abstract void notifyAssistantWatchStatusChanged();
    /**
     * Subclasses implement these to tell the selected assistant about status and call activity;
     * the call-event handlers use them only for manager lines while logged in.
     */
    protected abstract void notifyAssistantDNDStatusChanged();
    protected abstract void notifyAssistantFilterStatusChanged();
    protected abstract void notifyAssistantFilterModeStatusChanged();
    protected abstract void notifyAssistantSACStatusChanged();

    protected abstract void notifyAssistantLineInService( ICCNLine line );
    protected abstract void notifyAssistantLineOutOfService( ICCNLine line );

    protected abstract void notifyAssistantNewCall( ICCNCall call, ICCNCallInfo callInfo  );

    protected abstract void notifyAssistantExistingCall( ICCNCall call, ICCNCallInfo callInfo  );

    protected abstract void notifyAssistantCallStateChanged( ICCNCall call, ICCNCallInfo callInfo, int state );

    protected abstract void notifyAssistantCallPartyInfoChanged( ICCNCall call, String callingParty, String callingPartyName, String calledParty, String calledPartyName );

    protected abstract void notifyAssistantMWIStatusChanged();

    protected abstract void notifyAssistantCallPrivacyChanged(ICCNCall call);

    // ------------------------------------------------------------------------
    // CTI Event Manager API + supporting methods
    // ------------------------------------------------------------------------

    public synchronized void openFailedDevice(Manager mgr){
        // Reopens the given manager's lines the way openManagerLines does, but without touching
        // mwiHash or ServiceMap; a null manager is ignored and any failure is only traced.
        if (mgr ==null) return;
        MAServiceImpl.trace.serviceDebugTrace(" Manager reopenFailedDevice() for: " + mgr.getUserID());
        try{
            String[] lineNumber = mgr.getMgrLineNumbers();
             for(int i=0; i<lineNumber.length; i++) {
                 mgr.openLine(lineNumber[i]);
             }
             mgr.openLines();
         }catch (Exception ex){
              MAServiceImpl.trace.serviceDebugTrace("Manager.reopenFailedDevice() Failed to open device: for a mgr "
                                                        + mgr.getUserID() + ex);
         }
    }


    /**
     * Takes the manager recorded in _failedDevices for the device, removes the entry before
     * retrying, and reopens its lines; a device not in the table is ignored and a failed retry is
     * only traced. Being static and synchronized, retries for all devices run one at a time.
     */
    public static synchronized void retryOpenDeviceIfFailed (String deviceName) {

         Manager mgr =(Manager)_failedDevices.get(deviceName);

        if (mgr ==null) return;
        MAServiceImpl.trace.serviceDebugTrace("Manager.retryOpenDeviceIfFailed() retrying for: "
                                                        + deviceName);

        _failedDevices.remove(deviceName);
        try{
            String[] lineNumber = mgr.getMgrLineNumbers();
             for(int i=0; i<lineNumber.length; i++) {
                 mgr.openLine(lineNumber[i]);
             }
             mgr.openLines();
         }catch (Exception ex){
              MAServiceImpl.trace.serviceDebugTrace("Manager.retryOpenDeviceIfFailed() Failed to open device: "
                                                        + deviceName + " " + ex);
         }
    }

    public void setCallState(int state) {
        mCallState = state;
    }

    public int getCallState() {
        return mCallState;
    }

    /**
     * Switches the manager to a new device.
     * @param newDevice
     * @return false if the manager lines can not be found on the new device
     */
    protected boolean switchDevices(String newDevice){

        // Moves deviceName to newDevice, returning true at once when newDevice is already current.
        // For any device other than the configured one every manager line must exist on it, else
        // false with nothing changed. Then a logged-in manager is logged out, assistants are told
        // of the new device, the selection is dropped and, off the configured device, listening
        // for DeviceRegisteredEvent starts. Lines are not reopened here; callers log in
        // afterwards.
        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
            MAServiceImpl.trace.serviceDebugTrace( this + " switchDevice() - newDevice="+newDevice+" currentDevice="+deviceName);
        }
       if (newDevice.compareTo(deviceName)!= 0) {
            if(newDevice.compareTo(_configuredDeviceName)!= 0){
                 try {
                     ICCNDevice device = ctiProvider.createDevice(newDevice);
                     if (managerLines !=null) {
                         boolean flag = false;

                         String[] lineNumber = managerLines.getMgrLineNumbers();
                         for (int i = 0; i < lineNumber.length; i++) {
                             ICCNLine line = device.GetLine( lineNumber[i]);

                             if (line == null) {
                                 MAServiceImpl.trace.errorTrace(this + " switchDevices() - The linenumber : "+lineNumber[i]+" not found on device : "+newDevice);
                                 flag = true;
                                 break;
                             }
                         }
                         if (flag)
                             return false;
                     }
                 }
                 catch (Exception e) {
                         MAServiceImpl.trace.errorTrace(this + " switchDevices() - Error while getting deviceInformation :"+newDevice+" Error:"+e);
                         if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                             MAServiceImpl.trace.serviceDebugTrace(e);
                         }
                         return false;
                 }
            }

             if(isLoggedIn()){
                  clearPhoneDisplay();
                  if ( ( deviceName != null ) && ( managerLines != null ) ) {
                      closeLines();
                      closeDevice();

                      String[] lineNumber = managerLines.getMgrLineNumbers();

                      for(int i=0; i<lineNumber.length; i++){
                         ServiceMap.removeUser( lineNumber[i], deviceName );
                      }
                 }

                  MAServiceImpl.numOfManagersActive--;
                  MAServiceImpl.numOfCurrentSessions--;
                  setLoggedIn(false);

             }

            // deviceName changes even when the manager was logged out, so the next login opens
            // lines on newDevice.
            setDeviceName(newDevice);

            if(newDevice !=null){
                    for(Enumeration configuredAssistants = getConfiguredAssistants(); configuredAssistants.hasMoreElements(); ){
                        Assistant assistant = (Assistant)configuredAssistants.nextElement();
                        assistant.updateAssistant_ManagerDevice(this);
                        if(MAServiceImpl.trace.dataDebugTraceEnabled()){
                          MAServiceImpl.trace.dataDebugTrace(this+" switchDevices() - sent information about device changed to assistant "+assistant);
                        }
                   }
            }

            // if we have selected an assistant, deselect him... will be reselected during
            // next login.

            try {
                setSelectedAssistant( null );
            } catch (InvalidUserStateException e) {
                // should never happen
                MAServiceImpl.trace.errorTrace(this + " switchDevices() - InvalidUserStateException " + e.getMessage() );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
            }

            // listen for device registration on devices other than the configured one
            if(newDevice.compareTo(_configuredDeviceName)!= 0){
                // handleEvent removes this listener again once it has acted on a registration of
                // the current device.
                ctiProvider.addEventListener(this, DeviceRegisteredEvent.class);
             }
        }

        return true;

    }

    /**
     * Counts softkey presses in windows of 10 that start at the first press; on the 10th press the
     * rate is requestCounter*1000 divided by the elapsed milliseconds. Example: 10 presses in 2000
     * ms give 5, at least 4, so an alarm is sent and the manager logged out with
     * loggedOutMalicious set; 10 presses in 5000 ms give 2, and the window starts over.
     */
    void checkNumberOfRequestsPerSec() {


        if ( baseTime == 0 ) {
            baseTime = System.currentTimeMillis();
        }


        requestCounter++;

        if( requestCounter >= MAX_NUMBER_OF_REQUESTS ) {

            presentTime = System.currentTimeMillis();
            long timeInSec = (presentTime - baseTime);

            int requestPerSec = (int)((requestCounter * 1000)/ timeInSec) ;


            if ( requestPerSec >= MAX_NUMBER_OF_REQUESTS_PER_SEC ) {

                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {

                    MAServiceImpl.trace.dataDebugTrace( this + " checkNumberOfRequestsPerSec() - Exceeded max requests per second - need to logout manager.");
                    MAServiceImpl.trace.dataDebugTrace( "requestCounter = " + requestCounter + " baseTime = " + baseTime +" presentTime= " + presentTime + "timeInSec = " + timeInSec+ " (requestCounter/timeInSec = " + requestPerSec);
                }

                this.loggedOutMalicious = true;

                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {
                    MAServiceImpl.trace.dataDebugTrace( this + " checkNumberOfRequestsPerSec() - logged-out the manager and set loggedOutMalicious-" + loggedOutMalicious);
                }
                // Set the label and text mesage
                String label = "IPMAManagerLogout";
                 String text = "User " +  this.getUserID()+ " exceeded the maximum limit of device softkey hits per sec ("+MAX_NUMBER_OF_REQUESTS_PER_SEC+" hits/sec). This user will be logged out.";
                 MAServiceImpl.sendAlarm( label, text);

                 phoneLogout();
            } else { //normal scenario, just reset the counter

                if ( MAServiceImpl.trace.dataDebugTraceEnabled() ) {

                    MAServiceImpl.trace.dataDebugTrace( this + " checkNumberOfRequestsPerSec() - normal requests per second - reset timer.");
                    MAServiceImpl.trace.dataDebugTrace( "requestCounter = " + requestCounter + " baseTime = " + baseTime +" presentTime= " + presentTime + "timeInSec = " + timeInSec+ " (requestCounter/timeInSec = " + requestPerSec);
                }

                baseTime = 0;
                requestCounter = 0;
            }
        }

    }

    /**
     * Reacts to a registration of the device the manager is on, after switchDevices moved it off
     * its configured device. It switches back to the configured device, then logs out when a
     * device profile exists there, and otherwise logs in and picks an assistant. A mobile manager
     * back on its configured device gets a new RetryConnectToEM poller. The listener is removed at
     * the end; the early returns for a null event, another device or an ignored registration keep
     * it.
     */
    public synchronized void handleEvent(ProviderEvents ev) {

        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
            MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - " + ev );
        }
        if (ev != null && ev instanceof DeviceRegisteredEvent) {

            ICCNDevice dev = ((DeviceRegisteredEvent)ev).getDevice();

            if ( dev != null  && deviceName.compareTo(dev.getName()) == 0 ) {

                int reason = ((DeviceRegisteredEvent)ev).getReason();
                String deviceUser = ((DeviceRegisteredEvent)ev).getUserID();

                // the event is ignored when this manager is still the user of the device,
                // unless the reason is 3
                if (reason == 3 ||
                    deviceUser == null ||
                    deviceUser.trim().length() == 0 ||
                    deviceUser.compareToIgnoreCase(this.getUserID()) != 0) {
                } else {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - The DeviceRegisteredEvent is ignored:" + ev);
                    }
                    return;
                }

            } else {

                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - Got null device or device does not match, returning");
                }
                return;
            }

        } else {

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - Got null event, returning");
            }
            return;
        }

         // check the new device has been changed successfully
        boolean retVal = switchDevices(_configuredDeviceName);
        if ( !retVal ) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - Unable to switch devices after EM logout: "+ _configuredDeviceName );
            }
        }
        else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - Switch device successful: "+ _configuredDeviceName );
            }
        }
        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
            MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - hasDeviceProfile=" + hasDeviceProfile() +" configuredDeviceName=" + _configuredDeviceName + " currentDeviceName="+getDeviceName());
        }
        if ( hasDeviceProfile() && _configuredDeviceName.compareTo(getDeviceName()) == 0 ){
            phoneLogout();
        } else {
            try {
                // Logs the manager in on the configured device and selects an available assistant,
                // the same steps as ManagerOperations apart from loggedOutMalicious.
                setLoggedIn(true);
                openManagerLines();
                MAServiceImpl.numOfManagersActive++;
                MAServiceImpl.numOfCurrentSessions++;
                Assistant availAsst = getAvailableAssistant();
                try {
                    setSelectedAssistant( availAsst );
                } catch (InvalidUserStateException e) {
                    // should never happen, but catch exception and mark the assistant UNAVAILABLE
                    MAServiceImpl.trace.errorTrace(this + " handleEvent() - InvalidUserStateException - selecting " + availAsst );
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                        MAServiceImpl.trace.serviceDebugTrace( e );
                    }
                    availAsst.setIsAvailable(false);
                }
            } catch ( LineOpenFailedException e ) {
                setLoggedIn(false);
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( this + " handleEvent() - LineOpenFailedException" );
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
            }
        }
        //If mobile manager has lost connection to his device, maintain a child thread
        //that will connect to the EM and find a new device when it becomes available
        if ( _isMobileManager && _configuredDeviceName.compareTo(getDeviceName()) == 0){

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace(this + " handleEvent() - mobile manager logged out of device, and now has a device profile or a configured device only - kickoff the RetryConnectToEMChildThread");
            }
            RetryConnectToEM retry = new RetryConnectToEM(this);
            retry.setName("RetryConnectToEMChildThread");
            retry.start();
        } 
        ctiProvider.removeEventListener(this, DeviceRegisteredEvent.class);

        return;
    }

    /**
     * Runs a dequeued operation and applies its result by type. A forwarding query stores each
     * entry's type on the manager line, turning type 1 with an empty destination into 0, with the
     * last entry winning and no entries meaning 0. A completed watch, DND or SAC toggle refreshes
     * the display. A line-info result sets that line's message-waiting entry and recomputes mwiOn
     * as the OR of all entries, notifying the assistant on change. Failures are only traced.
     */
    public void execute(QueuableOperation ctiOperation) {

        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
            MAServiceImpl.trace.serviceDebugTrace(this + " execute() -"+ctiOperation+" starting");
        }

        try {
            ctiOperation.execute();

            if(ctiOperation instanceof CTILineGetForwardInfoOperation){
                CTILineGetForwardInfoOperation fwdOperation = (CTILineGetForwardInfoOperation)ctiOperation;

                CCNCallForwardInformation[] forwardArray = fwdOperation.getFwdArray();
                ICCNLine line = fwdOperation.getLine();

                MgrLine mgrLine = managerLines.getMgrLineForMgrLineNumber(line.getName());

                if (mgrLine != null){
                    if ( forwardArray != null ){
                        for (int i =0; i < forwardArray.length; i++){
                            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                                MAServiceImpl.trace.serviceDebugTrace(this + " execute() - manager line="+line.getName()+" forwardType="+forwardArray[i].getForwardType()+
                                                     " forwardDestination="+forwardArray[i].getForwardDestination());
                            }
                            // forward all (type 1) without a destination counts as no forwarding
                            if ( forwardArray[i].getForwardType() == 1 ){

                                String forwardDestination = forwardArray[i].getForwardDestination();
                                if ( forwardDestination == null || forwardDestination.length() == 0 ){
                                    mgrLine.setForwardType(0);
                                }
                                else {
                                    mgrLine.setForwardType(forwardArray[i].getForwardType());
                                }
                            }
                            else {
                                mgrLine.setForwardType(forwardArray[i].getForwardType());
                            }
                        }
                    }
                    else {
                        mgrLine.setForwardType(0);
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                            MAServiceImpl.trace.serviceDebugTrace( this + " execute() - manager line=" +fwdOperation.getLine().getName() + " no forward info");
                        }
                    }
                }
            }
            else if(ctiOperation instanceof SetDndOnOperation || ctiOperation instanceof SetSacOnOperation || ctiOperation instanceof SetWatchOnOperation){
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace(this + " execute() -"+ctiOperation+" complete");
                }
                updatePhoneDisplay();
            }
            else if(ctiOperation instanceof CTILineGetInfoOperation){

                    CTILineGetInfoOperation getInfoOperation = (CTILineGetInfoOperation)ctiOperation;

                    ICCNLineInfo lineInfo = getInfoOperation.getLineInfo();

                    String lineName = getInfoOperation.getLineName();

                   // Example: lines A and B with only A on; a result for A with another lamp mode
                   // sets A false, no entry is left true, so mwiOn goes false and the assistant is
                   // notified.
                   if(lineInfo.getMessageWaitingLampMode() == 2  ){
                        mwiHash.put(lineName, new Boolean(true));
                   }
                   else {
                        mwiHash.put(lineName, new Boolean(false));
                   }

                   // Go through each manager line and check the state of message waiting.
                   // If mwi true, set mwiOn - else mwiOn = false
                   // if state has changed, call notifyAssistantMWIStatusChanged

                   boolean newMwiOn = false;

                   for (Enumeration e = mwiHash.elements(); e.hasMoreElements();){
                       if ((Boolean) e.nextElement()){
                           newMwiOn = true;
                           break;
                       }
                   }

                   if (newMwiOn != mwiOn) {
                        this.mwiOn = newMwiOn;
                        notifyAssistantMWIStatusChanged();
                   }

            }

        } catch ( OperationFailedException ce ) {
            MAServiceImpl.trace.errorTrace(this + " execute() - Exception while executing the CTI Operation " + ce.getMessage() );
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( ce );
            }
        }
    }

    /**
     * Runs an operation and, if it fails, shows the key-not-active message on the manager's
     * current device; no result is applied afterwards, and a failure to reach the device is only
     * traced.
     */
    public void execute(QueuableOperation ctiOperation,boolean sendKeyInactiveMessage){

        try {
            ctiOperation.execute();
        }
        catch ( OperationFailedException ce ) {
            MAServiceImpl.trace.errorTrace(this + " execute() - Exception while executing the CTI Operation " + ce );
            try{
                ICCNDevice device = ctiProvider.getDevice(getDeviceName());

                showThatKeyNotActiveMsg(device);
            }
            catch (CCNException e ){
                MAServiceImpl.trace.errorTrace(this + " execute() - CCNException while sending That key not active message to the device" + e );
                if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                    MAServiceImpl.trace.serviceDebugTrace( e );
                }
            }
            if(MAServiceImpl.trace.serviceDebugTraceEnabled()){
                MAServiceImpl.trace.serviceDebugTrace( ce );
            }
        }
    }


    public void execute( QueuableOperation operation, Message clientMessage){}
}
