package com.cisco.ma.service;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.service.client.protocol.AssistantDeletedEvent;
import com.cisco.ma.service.client.protocol.AssistantWatchStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ConfigurationChangedEvent;
import com.cisco.ma.service.client.protocol.DirectorySearchRequest;
import com.cisco.ma.service.client.protocol.DirectorySearchResponse;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterStatusChangedEvent;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ManagerConfigAssistantData;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerConfigManagerData;
import com.cisco.ma.service.client.protocol.ManagerDeviceChangedEvent;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.Response;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.ShortcutKeysChangedEvent;

public abstract class Assistant extends User {
	private Connection connection = null;
	private TargetDestination immediateDivertTarget;
	protected AssistantLines assistantLines;
	protected java.util.Vector primaryLines;
	private String primaryDN = null;
	/**
	 * This search handle is static, so all assistants share the one obtained when the class loads.
	 */
	protected static com.cisco.ma.service.ldap.LDAPSearch _ldapSearchHandle = MAServiceImpl.getLDAPSearchHandle();

public void handleManagerConfigGetInfoRequest(Request request)
{
	int sequenceNumber = request.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleManagerConfigGetDataRequest()");
	java.util.Vector managers = assistantLines.getManagers();
	// The array has one slot per manager on this assistant's lines, filled in enumeration order.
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
		// The filter Vectors are copied into arrays sized from their current size.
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
	}
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("" + this+ " handleSetAssistantSettingsRequest() - updated to database/directory");
	setSettingsData(setAssistantSettingsRequest.settingsData);
	if (connection != null)
		connection.sendMessage(new SetAssistantSettingsResponse(sequenceNumber));
}

public void handleGetAssistantSettingsRequest(GetAssistantSettingsRequest getAssistantSettingsRequest)
{
	int sequenceNumber = getAssistantSettingsRequest.sequenceNumber;
	if (MAServiceImpl.trace.serviceDebugTraceEnabled())
		MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- "+this+" handleGetAssistantSettingsRequest()");
		connection.sendMessage(new GetAssistantSettingsResponse(sequenceNumber, getUserID(), getSettingsData()));
}

public void DeviceSoftKeyPressed(ICCNDevice device, int softKeyID, ICCNCall call)
{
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
	
	switch (softKeyID)
	{
		// Softkey 65 diverts the call and 68 transfers it to voicemail. The call and device may be
		// null here; the null placeholders above only affect the trace text.
		case 65 :
			handleCallDivertSoftkey(call, device);
			break;
		case 68 :
			handleTransferToVoiceMailSoftkey(call, device);
			break;
		// Unknown softkey IDs are logged as errors and otherwise ignored.
		default :
			MAServiceImpl.trace.errorTrace(this+" DeviceSoftKeyPressed()- undefined softkey ID="+softKeyID);
	}
}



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

		// In-memory fields change only after the store update succeeds, so a MADataException
		// leaves this object unchanged and is rethrown to the caller.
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
	if (connection != null) {
		connection.sendMessage(new ShortcutKeysChangedEvent(getUserID(), getShortcutKeys()));
	}
}

public void select(Manager manager) throws InvalidUserStateException
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " select() - selected by " + manager));
	if (connection != null)
	{
		// The login status goes first, followed by the manager's current watch, SAC, DND, filter
		// and filter mode, so the assistant's view is fully in sync with the manager.
		connection.sendMessage(new LoginStatusChangedEvent(manager.getUserID(), true));
		connection.sendMessage(new AssistantWatchStatusChangedEvent(manager.getUserID(), manager.getWatchOn()));
		connection.sendMessage(new SACStatusChangedEvent(manager.getUserID(), manager.getSacOn()));
		connection.sendMessage(new DoNotDisturbStatusChangedEvent(manager.getUserID(), manager.getDndOn()));
		connection.sendMessage(new FilterStatusChangedEvent(manager.getUserID(), manager.getFilterOn()));
		connection.sendMessage(new FilterModeStatusChangedEvent(manager.getUserID(), manager.getFilterType()));
	}
	else
	{
		// Selecting needs a live connection; without one the caller gets InvalidUserStateException
		// and no events are sent.
		throw new InvalidUserStateException(this + "Assistant does not have valid connection");
	}

}

public void deselect(Manager manager)
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " deselect() - deselected by " + manager));
	// Deselect is a no-op unless the assistant is logged in and connected.
	if (isLoggedIn() && (connection != null))
	{
		connection.sendMessage(new LoginStatusChangedEvent(manager.getUserID(), false));
	}
}

public void handleMessage(Message message)
{
	// Messages are dropped silently when the assistant is not logged in or has no connection.
	if (isLoggedIn() && (connection != null))
	{
		connection.sendMessage(message);
	}
}

public void updateAttributes()
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + "updateAttributes()"));
	// Lines and the device are closed and unregistered before the reload, because the reload may
	// change the device name and intercom DN. They stay closed even if the reload below fails or
	// finds a different class.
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
		// The user is reloaded by its userID, and a null result means it no longer exists in the
		// directory.
		User user = MAData.getUserForDirDB(userID);
		if (user == null)
		{
			// user has been deleted, delete assistant data also
			deleteAssistant();
		}
		else if (this.getClass() != user.getClass())
		{
			// When the stored user is a different subclass, the old attributes are kept and only
			// an error is logged.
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
			// These are cleared so nothing derived from the old configuration survives the reload.
			primaryLines = null;
			primaryDN = null;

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

public void updateAssistant_ManagerChanged(Manager manager)
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + "updateAssistant_ManagerChanged() - for manager " + manager));
	// The client is told to refetch its configuration only when one of its lines belongs to the
	// changed manager.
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
		// Unlike handleMessage, this event is sent whenever a connection exists, even if the
		// assistant is not logged in.
		if (connection != null) connection.sendMessage(
			new ManagerDeviceChangedEvent(manager.getUserID(), manager.getDeviceName()));
}

public void updateAssistant_removeManager(Manager manager) throws MADataException
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " updateAssistant_removeManager() - deleted manager " + manager));
	// A reload happens only if one of this assistant's lines belongs to the removed manager.
	if (assistantLines.hasLineForManager(manager))
	{
		updateAttributes();
	}
}

public void deleteAssistant()
{
	if (MAServiceImpl.trace.dataDebugTraceEnabled())
		MAServiceImpl.trace.dataDebugTrace((this + " deleteAssistant()"));
	// The order matters: the client is told first, then every configured manager drops this
	// assistant, then any session is logged out, and last the user is removed from MAData.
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
	if (getDesktopAuthenticated() || isLoggedIn())
	{
		desktopLogout();
	}
	MAData.removeUser(this);
}

public void execute(com.cisco.ccm.util.QueuableOperation ctiOperation)
{
	try
	{
		// Failures are logged and swallowed, so the caller gets no signal that the operation
		// failed.
		ctiOperation.execute();
	}
	catch (com.cisco.ccm.util.OperationFailedException ce)
	{
		MAServiceImpl.trace.errorTrace((this + " execute() - Exception while executing the CTI Operation " + ce));
		if (MAServiceImpl.trace.serviceDebugTraceEnabled())
			MAServiceImpl.trace.serviceDebugTrace(ce);
	}
}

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
			// On failure the assistant's own device is looked up by name so the "key not active"
			// message appears on that phone.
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

public void execute(com.cisco.ccm.util.QueuableOperation ctiOperation, Message message)
{
	try
	{
		ctiOperation.execute();
		// The caller's message is sent only after the CTI operation succeeds, so on failure the
		// client gets a FailureResponse instead and never both.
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
		// The message must be a Response, because its sequence number is reused to answer the
		// failed request; any other Message type fails here with a ClassCastException.
		Response response = (Response) message;
		// CTI failure codes map to client failure codes: 1 becomes 7, 2 (conference capacity full)
		// becomes 8, and anything else becomes 6.
		if (ce.getFailureCode() == 1)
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
		else if (ce.getFailureCode() == 2)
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
			// Any exception from the search leaves res null. The client then gets a response with
			// no result, a false flag and error code -1.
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
			connection.sendMessage(new DirectorySearchResponse(sequenceNumber,res.getResult(),true,res.getErrorCode()));							
		}
}

protected String getClientCallID(ICCNCall call)
{
	CCNCallID callID = call.getCallID();
	// The client call ID has the form device:callManagerID:callLegID, e.g. "PhoneA:1:42". Both
	// overloads must build the same format so IDs match across events.
	return (call.getDeviceName() + ":" + String.valueOf(callID.callManagerID) + ":" + String.valueOf(callID.callLegID));
}

/**
 * This overload takes the call ID separately instead of reading it from the call.
 */
protected String getClientCallID(ICCNCall call, CCNCallID callID)
{
	return (call.getDeviceName() + ":" + String.valueOf(callID.callManagerID) + ":" + String.valueOf(callID.callLegID));
}

protected void notifyManagerNewCall(ICCNCall call, ICCNCallInfo callInfo)
{
	// A call is routed to the manager that owns the assistant line named by the call's line. It is
	// dropped when there is no such line, no manager, or the manager is not logged in.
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

}
