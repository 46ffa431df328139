// Manager Assistant phone dictionary, English (United States).
// Read by com.cisco.ccm.util.DictReader after maDictionary.js for the phone pages.
// The phone cuts prompts to 30 characters and titles to 25.

// Errors and status lines
var lblDeviceNotSupported = "Device not supported";
var lblWrongDeviceError = "Unknown user";
var lblNoAssistantsAvailable = "No assistants available";
var lblOneAssistantAvialable = "One assistant available";
var lblNoMenuChoice = "Not a menu choice";
var statusSelectedAssistant = "Assistant not available";
var statusLoggedIn = "Assistant selected";
var statusFilterOff = "Filter is off";
var statusFilterOn = "Filter is on";
var statusFilterEx = "Exclusive filter";
var statusFilterIn = "Inclusive filter";
var lblDNDMessageOff = "Do Not Disturb is off";
var lblDNDMessageOn = "Do Not Disturb is on";
var lblDivertCallsOff = "Divert All is off";
var lblDivertCallsOn = "Divert All is on";
var lblThatKeyNotActive = "Key is not active";
var lblAsstloginPrompt = "Enter user ID and PIN";
var badLoginOrPinError = "Bad user ID or PIN";

// Assistant status page (manager status menu)
var lblAsstStatusOnLine = "OnLine";
var updtStopped = "Updates are stopped";
var lblMgrStatusPage = "Manager Status";
var lblCallInProgress = "Talking";
var lblNewCall = "Ringing";
var lblSoftKeySelect = "Select";
var lblSoftKeyAnswer = "Answer";
var lblSoftKeyExit = "Exit";
var lblSoftKeyImmDiv = "ImmDiv";
var lblSoftKeyTransVm = "TrnsVM";
var lblSoftKeyInterCom = "Intrcm";
var lblSoftKeyAsstSett = "Settng";
var lblSoftKeyGoOffLine = "OffLin";

// Manager phone status line
var lblCallFrom = "Call From";
var lblConnected = "Connected";
var lblConference = "Conference";
var lblPrivate = "Private";
var lblUnknownNumber = "Unknown Number";
var lblFilteringDown = "Filtering Down";
var asstWatchHeading = "Assistant Watch";
var lblOn = "On";
var lblOff = "Off";

// Phone pages
var lblSoftKeyBack = "Back";
var lblSoftKeySubmit = "Submit";
var lblSoftKeyBackspace = "<<";
var lblSoftKeyCancel = "Cancel";
var lblSoftKeyYes = "Yes";
var lblSoftKeyNo = "No";
var lblSoftKeyLogOut = "LogOut";
var lblSelectAsstTitle = "Select Assistant";
var lblSelectAsstPrompt = "Choose an assistant";
var lblMgrMenuTitle = "Manager Assistant";
var lblAsstMenuPrompt = "Manager settings";
var lblFilter = "Filter";
var lblFilterMode = "Filter mode";
var lblFilterInclusive = "Inclusive";
var lblFilterExclusive = "Exclusive";
var lblAssistant = "Assistant";
var lblDND = "Do Not Disturb";
var lblDivertAll = "Divert All";
var lblDivertTarget = "Divert target";
var lblMgrStatus = "Status";
var lblLoginStatusTitle = "Manager Assistant";
var lblLoggedIn = "You are logged in to Manager Assistant.";
var lblErrorTitle = "Manager Assistant";
var lblAsstSettTitle = "Assistant Settings";
var lblAsstSettPrompt = "Settings";
var lblCallPlaneOverWrite = "Call Plane OverWrite";
var lblSmartSorting = "Smart Sorting";
var lblStopUpdates = "Stop Updates";
var lblAsstLoginTitle = "Assistant Login";
var lblUserID = "User ID";
var lblPIN = "PIN";
var lblGoOffLineTitle = "Go OffLine";
var lblGoOffLineConfirm = "You have active calls. Go offline anyway?";
var lblSetDivertTitle = "Divert Target";
var lblSetDivertPrompt = "Enter the divert number";
var lblDivertNumber = "Number";
