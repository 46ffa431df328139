// Manager Assistant dictionary, English (United States).
// One label a line, in the form: var key = "text";
// Read by the browser pages (script include) and by com.cisco.ccm.util.DictReader.

// Errors (desktop error mnemonics and the service state pages)
var initInProgress = "The Manager Assistant service is starting. Please try again in a few minutes.";
var systemFailureError = "A system error occurred. Please try again later or contact your administrator.";
var asstLoginNotSupportedError = "Assistants cannot log in to the manager configuration.";
var lblNoAuthent = "You are not logged in. Please log in first.";
var badLoginOrPwdError = "The user ID or password is not valid.";
var userNotFoundError = "The user is not configured for Manager Assistant.";
var lblSysFailureError = "System failure";
var lblInitInProgress = "Service is starting";
var lblServiceUnavailable = "Manager Assistant service unavailable";
var lblRDIsNull = "Unable to locate page";
var lblErrorPrompt = "Error";

// Login page
var lblLoginTitle = "Manager Assistant Login";
var lblUserID = "User ID";
var lblPassword = "Password";
var lblLogin = "Log In";
var lblVersion = "Version";
var lblLoginTimeout = "The server did not answer in time. Please try again.";

// Manager configuration page
var lblMgrConfigTitle = "Manager Configuration";
var lblManager = "Manager";
var lblLogout = "Log Out";
var lblDefaultAssistant = "Default assistant";
var lblNone = "None";
var lblDivertTarget = "Divert calls to";
var lblDivertToAssistant = "Assistant";
var lblDivertToNumber = "Number";
var lblInclusiveFilters = "Inclusive filters (one number a line)";
var lblExclusiveFilters = "Exclusive filters (one number a line)";
var lblApply = "Apply";
var lblSaveClose = "Save and Close";
var lblErrorTitle = "Manager Assistant Error";
var lblBackToLogin = "Back to login";
var lblWindowClosed = "Your changes were saved. You can close this window.";
