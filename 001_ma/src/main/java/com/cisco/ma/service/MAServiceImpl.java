/*
 * Acts as the servlet entry point for the service. init sets up the trace objects, the alarm
 * handle and the two dictionary readers, then starts the monitor and perfmon threads; destroy
 * releases the LDAP handle, the monitor thread and the alarms. Every request goes through service,
 * which answers a status query in any state and otherwise checks the server state, running a
 * command handler only while active and sending redirect, init-in-progress, init-failed or
 * unavailable responses otherwise. The error responses pick a language, check it against
 * dictionary files on disk with isSupportedLanguage, and render either an HTML page or a phone
 * page. Much of the state is static, so every instance and request thread shares it.
 */
package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.DictReader;
import com.cisco.ccm.util.Token;
import com.cisco.emutil.EMUtil;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.service.ldap.LDAPSearch;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* HTML GUI service.
* Servlet event handler for the IPMA service.
* @invariants none.
*/
public class MAServiceImpl extends HttpServlet implements AlarmConstants, PerfConstants {

    /**
     * Public identity constants, exposed so other classes can read them without an instance.
     */
    public static final String IPMA_APP_INFO = "Cisco IPMA";
    public static final int IPMA_APP_ID = 12;

    /**
     * Server state codes, checked by service to choose a handler; doServerStatus writes them to
     * clients as raw integers, so changing a value changes what status clients receive.
     */
    public static final int SERVER_STATE_UNKNOWN = 0;
    public static final int SERVER_STATE_UNINIT = 1;  //Can happen when the IPMA service is starting but init processes are incomplete/in-progress
    public static final int SERVER_STATE_INIT = 2;
    public static final int SERVER_STATE_INIT_FAILED = 3;
    public static final int SERVER_STATE_ACTIVE = 4;
    public static final int SERVER_STATE_STANDBY = 5;
    public static final int SERVER_STATE_DOWN = 6;

    /**
     * Thread pool sizes and counters are static, so every servlet instance in the JVM shares one
     * copy of each.
     */
    public static final int NUM_EVENT_THREADS = 10;
    public static int COUNTER_EVENT_THREADS = 0;
    public static final int NUM_CTIOPERATION_THREADS = 10;
    public static int COUNTER_CTIOPERATION_THREADS = 1;
    public static final int NUM_MGRLOGIN_THREADS = 3;
    /**
     * Absolute Windows path to the web application's manifest, read once in init to fill
     * versionString; if the file is not there, the exception skips the rest of init's setup.
     */
    public static final String manifestPath = "C:\\Program Files\\Cisco\\Tomcat\\webapps\\ma\\META-INF\\MANIFEST.MF";

    // Trace objects
    public static TraceModuleImpl trace;
    /**
     * Stays null until init builds it, so code that runs before init must not use it.
     */
    public static ChangeLogTraceModuleImpl dataChangeTrace = null;
    public static TraceModuleImpl initTrace;

    private BlockingQueue eventQueue;

    /**
     * Starts as UNINIT, so requests that arrive before startup finishes are routed to the
     * init-in-progress page rather than to command handlers.
     */
    public static int serverState = SERVER_STATE_UNINIT;
    public static Token serverStateToken = new Token();
    public static EMUtil emUtilHandle = null;

    public static LocaleMap localeMapper = new LocaleMap();

    private Socket sock;
    private ServerSocket servsock;
    private static int otherRequestCounter = 0;

    ThreadGroup maThreadGroup;
    ThreadGroup ctiThreadGroup;
    public AppletParams appletParams;
    private ListeningThread listeningThread;
    private HeartbeatThread heartbeatThread;
    private static ConnectionManager connManager;
    private static ConnectAuditThread connectAuditThread;
    private static VoiceMailThread voiceMailThread;
    private static ControlledDeviceAuditThread controlledDeviceAuditThread;
    private static GetAllUserInfoDB getAllUserInfoDB;
    private static MonitorThread monitorThread;
    private static MgrLogInThreadGroup mgrLogInThreadGroup;
    private static RingNoAnswerTimeoutThread ringNoAnswerTimeoutThread;
    private static PerfMonUpdateThread _perfmonUpdateThread;

    private DictReader dictReader = new DictReader();
    private DictReader phoneDictReader = new DictReader();
    private Vector controlledDevices = new Vector();

    private static com.cisco.alarmutil.Alarms _alarms;

    public String versionString;

    public static CTIProvider ctiProvider;
    public static RoutingEndpoint routingEndpoint;

    static int numOfCurrentSessions = 0;
    static int numOfActiveAssistants = 0;
    static int numOfManagersActive = 0;
    static int numOfLinesOpen = 0;
    static int numOfAvailableAssistants = 0;

    /**
     * Static delimiter string shared by all instances.
     */
    private static String filterSeparator = "~&^";

    /**
     * Starts true and is changed only through setInitInProgress, which also passes the value on to
     * the data interface.
     */
    private static boolean initInProgress = true;

    /**
    * _ldapSearchHandle: allow the MAServiceImpl to communicate to the ldap server
    */
    protected static LDAPSearch _ldapSearchHandle;

    private static final String encryptionKey = "<ENCRYPTION_KEY>";

    /**
     * Returns the static flag as it stands; no synchronization is applied to the read.
     */
    public static boolean getInitInProgress() {
        return initInProgress;
    }

    /**
     * Stores the flag locally and, only if a data interface instance exists, also sets the static
     * flag on MAData_Interface, so both sides agree once the interface is created.
     */
    public static void setInitInProgress(boolean value) {
        initInProgress = value;

        MAData_Interface maI = MAData.getMADataInterface();
        if (maI != null) {
            MAData_Interface.setInitInProgress(value);
        }
    }

    /**
    * Servlet standard system initialization code.
    * @param config servlet config information.
    */
    public void init(ServletConfig config) throws ServletException {
        // Must run first: getServletContext, which the dictionary path setup below relies on,
        // depends on the stored config.
        super.init(config);
        // initTrace is assigned before the standard streams are closed, so startup diagnostics
        // have somewhere to go from this point on.
        initTrace = getInitTrace(); // initialize initTrace to file object
        System.out.close();
        System.err.close();

        // The trace objects and the alarm handle are built outside the try block so that the catch
        // below can always use them to report a failed startup.
        trace = new TraceModuleImpl(); // initialize trace to file object
        dataChangeTrace = new ChangeLogTraceModuleImpl(); // initialize dataChange trace to file object
        _alarms = new com.cisco.alarmutil.Alarms();

        // Steps run in order and stop at the first exception: if reading the manifest fails, the
        // dictionary readers get no start path and neither background thread is started.
        try {
            versionString = com.cisco.ma.service.GetVersionInfo.GetVersionFromManifest(manifestPath);

            // Both readers point at the web application's /locales directory; the phone reader
            // differs only by the phone-dictionary flag, which the phone error pages depend on.
            dictReader.setStartPath(getServletContext().getRealPath("/locales"));
            phoneDictReader.setStartPath(getServletContext().getRealPath("/locales"));
            phoneDictReader.setPhoneDict(true);

            // Each thread receives this servlet so it can call back into it; they are kept in
            // static fields so destroy can reach them.
            monitorThread = new MonitorThread(this);
            monitorThread.start();
            _perfmonUpdateThread = new PerfMonUpdateThread(this);
            _perfmonUpdateThread.start();
        } catch (Exception e) {
            initTracePrintln("MAServiceImpl.init(): " + e.getMessage());
            // Tries to raise a not-started alarm; if even that fails, the servlet log and init
            // trace are the only record left.
            try {
                _alarms.sendAlarm("IPMANotStarted", null);
            } catch (Exception ex) {
                log("MAServiceImpl: Unable to initialize alarms");
                initTracePrintln(ex);
            }
        }
    }

    /**
    * Servlet standard system uninitialize code.
    */
    public void destroy() {
        // Shutdown order: LDAP handle, monitor thread, service parameters, stop alarm, then the
        // alarm handle itself.
        initTracePrintln("MAServiceImpl.destory()");

        // Every handle is null-checked, then cleared after release, so a second destroy call, or
        // one after a failed init, does not touch released objects.
        if (_ldapSearchHandle != null) {
            _ldapSearchHandle.uninitialize();
            _ldapSearchHandle = null;
        }

        // shutdown is called before goUninit, and the field is nulled so that a later destroy
        // skips this block.
        if (monitorThread != null) {
            monitorThread.shutdown();
            monitorThread.goUninit();
            monitorThread = null;
        }
        MAData.clearServiceParams();

        // The stop alarm is raised before _alarms is uninitialized and set to null on the next
        // lines.
        sendAlarm("IPMAStopped");
        if (_alarms != null) {
            _alarms.uninitialize();
            _alarms = null;
        }
    }

    /**
     * Returns the static connection manager, which is null if nothing has assigned it.
     */
    public static ConnectionManager getConnectionManager() {
        return connManager;
    }

    /**
    * Main handler for all the HTTP GET & POST requests from the client.
    * Prcoess applet messages & page requests.
    * Dispatch request to appropriate handler.
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A missing cmd parameter gives null; the string comparisons below are written as
        // constant.equals(cmd), so null just falls through to the no-match branch.
        String cmd = request.getParameter("cmd");

        // The status query is answered before any state check, so a client can poll the state even
        // while the service is initializing, failed or down.
        if ("doServerStatus".equals(cmd)) {
            response.setContentType("text/html");
            doServerStatus(request, response);
        } else {
            getServerState();
            // Commands run only in the ACTIVE state; the HTML commands get text/html and the phone
            // commands text/xml, and each content type is set before the handler writes.
            if (getServerState() == SERVER_STATE_ACTIVE) {
                if ("doLogin".equals(cmd)) {
                    response.setContentType("text/html");
                    doLogin(request, response);
                } else if ("doAuthentication".equals(cmd)) {
                    response.setContentType("text/html");
                    doAuthentication(request, response);
                } else if ("doUserAuthenticated".equals(cmd)) {
                    response.setContentType("text/html");
                    doUserAuthenticated(request, response);
                } else if ("doMgrConfig".equals(cmd)) {
                    response.setContentType("text/html");
                    doMgrConfig(request, response);
                } else if ("doMgrUpdate".equals(cmd)) {
                    response.setContentType("text/html");
                    doMgrUpdate(request, response);
                } else if ("doLogout".equals(cmd)) {
                    response.setContentType("text/html");
                    doLogout(request, response);
                } else if ("doServiceConfigUpdate".equals(cmd)) {
                    response.setContentType("text/html");
                    doServiceConfigUpdate(request, response);
                } else if ("doPhoneService".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneService(request, response);
                } else if ("doPhoneAssistantMenu".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneAssistantMenu(request, response);
                } else if ("doPhoneSelectAssistant".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneSelectAssistant(request, response);
                } else if ("doPhoneMgrMenuSelect".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneMgrMenuSelect(request, response);
                } else if ("doPhoneUpdateDevDisplay".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneUpdateDisplay(request, response);
                } else if ("doAsstLogin".equals(cmd)) {
                    response.setContentType("text/xml");
                    doAsstLogin(request, response);
                } else if ("doPhoneDisplayUpdate".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneDisplayUpdate(request, response, false);
                } else if ("phoneAsstLogin".equals(cmd)) {
                    response.setContentType("text/xml");
                    phoneAsstLogin(request, response, "lblAsstloginPrompt");
                } else if ("doPhoneAsstMgrMenuSelect".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneAsstMgrMenuSelect(request, response);
                } else if ("doPhoneAssistantMenuSelect".equals(cmd)) {
                    response.setContentType("text/xml");
                    doPhoneAssistantMenuSelect(request, response);
                } else if ("doSetAsstDivertTarget".equals(cmd)) {
                    response.setContentType("text/xml");
                    doSetAsstDivertTarget(request, response);
                } else if ("doSetMgrDivertTarget".equals(cmd)) {
                    response.setContentType("text/xml");
                    doSetMgrDivertTarget(request, response);
                } else if ("handleAction".equals(cmd)) {
                    response.setContentType("text/xml");
                    handleAction(request, response);
                } else {
                    // Normalizing null to an empty string lets the error message below report a
                    // length of 0 rather than throwing on cmd.length().
                    if (cmd == null) {
                        cmd = "";
                    }
                    // The unknown command goes to both the error trace and the init trace, tagged
                    // with the caller's address; no body is written to the response.
                    trace.errorTrace("[IP:" + request.getRemoteAddr() + "] " + "MAServiceImpl.service(): ERROR - cmd \"" +
                                     cmd + "\" (strlen=" + cmd.length() + ") does not match any case.");
                    initTracePrintln("[IP:" + request.getRemoteAddr() + "] " + "MAServiceImpl.service(): ERROR - cmd \"" +
                                     cmd + "\" (strlen=" + cmd.length() + ") does not match any case.");
                }
            } else if (getServerState() == SERVER_STATE_STANDBY) {
                // If feature GUI, then re-direct to other server
                doServiceRedirect(request, response);
            } else if (getServerState() == SERVER_STATE_UNINIT || getServerState() == SERVER_STATE_INIT) {
                // UNINIT and INIT share one page, because in both states startup has not finished.
                doServiceInitInProgress(request, response);
            } else if (getServerState() == SERVER_STATE_INIT_FAILED) {
                doServiceInitFailed(request, response);
            } else {
                // Any other code, such as UNKNOWN (0) or DOWN (6), ends up on the unavailable
                // response.
                doServiceUnavailable(request, response);
            }
        }
    }

    /**
    * Process the HTTP Request asking for the server state; writes the current state to the response.
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doServerStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Writes the bare integer state, for example "4" followed by a newline while active, with
        // no markup around it.
        PrintWriter out = response.getWriter();
        out.println(getServerState());
    }

    /**
    * Process the HTTP Request indicating service initialization is in progress.
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doServiceInitInProgress(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Null cmd becomes an empty string so that indexOf below cannot throw.
        String cmd = request.getParameter("cmd");
        if (cmd == null) {
            cmd = "";
        }

        // Any command that does not contain "doPhone" gets the HTML page; for example
        // "doAsstLogin" and "phoneAsstLogin" get HTML here, while "doPhoneService" gets the phone
        // page.
        if (cmd.indexOf("doPhone") < 0) {
            // Language priority is the CiscoAppLanguage cookie, then the userLanguage parameter,
            // then the default; if the choice fails isSupportedLanguage, the default is used.
            Cookie langCookie = getCookie(request, "CiscoAppLanguage");
            String language = MAData.getDefaultLanguage(1);
            if (langCookie != null) {
                language = langCookie.getValue();
            } else {
                String userLanguage = request.getParameter("userLanguage");
                if (userLanguage != null) {
                    language = userLanguage;
                }
            }
            if (!isSupportedLanguage(language)) {
                language = MAData.getDefaultLanguage(1);
            }
            // The chosen language is passed to doErrorPage as a request attribute rather than as
            // an argument.
            request.setAttribute("language", language);

            this.doErrorPage(request, response, "initInProgress");

        } else {

            // Phone requests take their language only from the locale parameter; a missing or
            // unsupported value falls back to the default.
            String locale = request.getParameter("locale");
            if (!isSupportedLanguage(locale)) {
                locale = MAData.getDefaultLanguage(1);
            }

            // The English text is used only if the dictionary lookup throws; if it succeeds, the
            // message comes from the lblInitInProgress entry.
            Hashtable dict = new Hashtable();
            String errorMessage = "Initialization in progress, Please try again later.";
            try {
                dict = phoneDictReader.getDictionary(locale);
                errorMessage = (String) dict.get("lblInitInProgress");
            } catch (Exception e) {
                initTracePrintln("doServiceInitInProgress(): error getting dictionary:" +
                                 e.getMessage());
            }

            doPhoneErrorPage(request, response, errorMessage);
        }
    }

    /**
    * Process the HTTP Request indicating service initialization has failed.
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doServiceInitFailed(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Same language and page selection as the init-in-progress handler, but with the
        // systemFailureError page and the lblSysFailureError entry.
        String cmd = request.getParameter("cmd");
        if (cmd == null) {
            cmd = "";
        }

        if (cmd.indexOf("doPhone") < 0) {
            Cookie langCookie = getCookie(request, "CiscoAppLanguage");
            String language = MAData.getDefaultLanguage(1);
            if (langCookie != null) {
                language = langCookie.getValue();
            } else {
                String userLanguage = request.getParameter("userLanguage");
                if (userLanguage != null) {
                    language = userLanguage;
                }
            }
            if (!isSupportedLanguage(language)) {
                language = MAData.getDefaultLanguage(1);
            }

            request.setAttribute("language", language);

            this.doErrorPage(request, response, "systemFailureError");

        } else {

            // A null locale makes isSupportedLanguage return false, so phone requests without a
            // locale get the default language.
            String locale = request.getParameter("locale");

            if (!isSupportedLanguage(locale)) {
                locale = MAData.getDefaultLanguage(1);
            }

            Hashtable dict = new Hashtable();
            // The English text remains the message only if getDictionary throws.
            String errorMessage = "A system failure was found. Please contact your system administrator.";
            try {
                dict = phoneDictReader.getDictionary(locale);
                errorMessage = (String) dict.get("lblSysFailureError");
            } catch (Exception e) {
                initTracePrintln("doServiceInitFailed(): error getting dictionary:" +
                                 e.getMessage());
            }

            doPhoneErrorPage(request, response, errorMessage);
        }
    }

    /**
    * Process the HTTP Request indicating service or JTAPI gateway is unavailable.
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doServiceUnavailable(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Logs the state name before building the response, so the trace shows which state led
        // here.
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace("doServiceUnavailable(): Server State=" + getServerStateString());
        }

        String cmd = request.getParameter("cmd");
        if (cmd == null) {
            cmd = "";
        }
        String locale = request.getParameter("locale");

        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }

        // The web dictionary is always loaded first; for phone commands it is replaced with the
        // phone dictionary before lblServiceUnavailable is read.
        Hashtable dict = new Hashtable();
        String errorMessage = "Cisco IP Manager Assistant Service is currently unavailable";
        try {
            dict = dictReader.getDictionary(locale);
            if (cmd.indexOf("doPhone") > -1) {
                dict = phoneDictReader.getDictionary(locale);
            }
            errorMessage = (String) dict.get("lblServiceUnavailable");
        } catch (Exception e) {
            trace.errorTrace("doServiceUnavailable(): error getting dictionary:" +
                             e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }
        }
        // HTML clients get an HTTP 503 response whose message is wrapped in an H2 heading; phone
        // clients get the phone error page.
        if (cmd.indexOf("doPhone") < 0) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "<H2>" + errorMessage + "</H2>");
        } else {
            doPhoneErrorPage(request, response, errorMessage);
        }
    }

    /**
    * Process the HTTP Request indicating redirect to other server for GUI.
    * @param request (HttpServletRequest) the http servlet request object containing the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doServiceRedirect(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The caller's address is added to every trace line of this redirect.
        String remoteIPAddrLabel = "[IP:" + request.getRemoteAddr() + "] ";
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(remoteIPAddrLabel + "Request: doServiceRedirect()");
        }

        // Reconstruct the original requesting URL
        String location = "http://" + MAData.getPeerMAServerIP() + request.getRequestURI();

        // The query string is rebuilt from the parsed parameters: the first value starts it with
        // "?" and every later one adds "&".
        boolean firstParam = true;
        Enumeration paramNames = request.getParameterNames();

        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            String[] paramValues = request.getParameterValues(paramName);

            // Handle multiple values
            for (int i = 0; i < paramValues.length; i++) {
                // A parameter with several values repeats its name, so cmd=a plus two x values
                // becomes "?cmd=a&x=1&x=2", in the order the container enumerates them; values are
                // added exactly as the container decoded them.
                if (firstParam) {
                    location = location.concat("?" + paramName + "=" + paramValues[i]);
                    firstParam = false;
                } else {
                    location = location.concat("&" + paramName + "=" + paramValues[i]);
                }
            }
        }

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(remoteIPAddrLabel + "doServiceRedirect(): Redirect location = " + location);
        }

        // Redirect to the configured peer server IP address
        response.sendRedirect(location);
    }

    /**
     * Returns the first cookie whose name matches exactly, or null when the request has no cookies
     * or none matches.
     */
    public Cookie getCookie(HttpServletRequest request, String name) {
        Cookie retVal = null;
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (int i = 0; i < cookies.length; i++) {
            if (name.equals(cookies[i].getName())) {
                retVal = cookies[i];
                break;
            }
        }
        return retVal;
    }

    /**
     * A max age of Integer.MAX_VALUE seconds keeps the cookie on the client for many decades, so
     * in practice it does not expire.
     */
    public Cookie makeCookie(String name, String value) {
        Cookie retVal = new Cookie(name, value);
        retVal.setMaxAge(Integer.MAX_VALUE);
        return retVal;
    }

    /**
     * Decides support by whether a dictionary file for the language can be opened, and returns
     * true only when the FileReader opens; every other path returns false.
     */
    public boolean isSupportedLanguage(String languageName) {
        FileReader fr = null;
        String path = null;
        String defaultPath = null;
        String defaultlocalePath = null;
        String localePath = null;
        String strDefaultlocale = "english_united_states";
        // A null name is rejected at once, so callers can pass a missing request parameter
        // straight in.
        if (languageName == null || languageName == "null") {
            return false;
        }
        // Names containing a slash, a backslash, ".." or NUL are rejected before any path is
        // built, so the name can only select a subdirectory and cannot leave the locale
        // directories.
        if (languageName.indexOf('/') >= 0 || languageName.indexOf('\\') >= 0 ||
            languageName.indexOf("..") >= 0 || languageName.indexOf('\0') >= 0) {
            return false;
        }

        // Builds Windows-style paths with backslashes under the /locales directory of the web
        // application.
        defaultPath = getServletContext().getRealPath("/locales");
        defaultlocalePath = new String(defaultPath + "\\" + languageName + "\\maDictionary.js");
        // Locales other than the built-in one are looked up in a ma_locales directory two levels
        // above /locales; for example "french_france" resolves to
        // <locales>\..\..\ma_locales\french_france\maDictionary.js.
        localePath = new String(defaultPath + "\\..\\..\\ma_locales\\" +
                                languageName + "\\maDictionary.js");

        try {
            // Both branches pick the same path: english_united_states uses the /locales copy and
            // every other name uses ma_locales; the only effect of the default-language call is
            // that an exception from it returns false.
            if (MAData.getDefaultLanguage(1).equals(languageName)) {
                if (languageName.equals(strDefaultlocale)) {
                    path = new String(defaultlocalePath);
                } else {
                    path = new String(localePath);
                }
            } else {
                if (languageName.equals(strDefaultlocale)) {
                    path = new String(defaultlocalePath);
                } else {
                    path = new String(localePath);
                }
            }
        } catch (Exception e) {
            if (trace != null && trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("isSupportedLanguage(): '" + languageName + " Caught exception: ");
            }
            path = null;
            fr = null;
            return false;
        }

        try {
            if (path == null) {
                return false;
            }
            // A missing file throws FileNotFoundException here; if the open succeeds, the reader
            // is closed at once and true is returned, so only the file's existence and readability
            // matter.
            fr = new FileReader(path);
            if (fr != null) {
                if (trace != null && trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(
                        "isSupportedLanguage:: Found dictionary files for language " +
                        languageName);
                }
                fr.close();
                fr = null;
                path = null;
                return true;
            } else {
                if (trace != null && trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(
                        "isSupportedLanguage:: Did not find dictionary files for language " +
                        languageName);
                }
                if (fr != null) {
                    fr.close();
                }
            }
        } catch (FileNotFoundException e) {
            // An absent dictionary is the usual way a language is reported as unsupported; the
            // close is guarded and any exception from it is ignored.
            if (trace != null && trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    "isSupportedLanguage, Did not find dictionary files for language " +
                    languageName);
            }
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception ex1) {
            }
            fr = null;
            path = null;
            return false;
        } catch (Exception ex) {
            // Any other I/O failure is also treated as unsupported, so callers fall back to the
            // default language and are not interrupted by an exception.
            if (trace != null && trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("isSupportedLanguage, file check exception " +
                                        ex.getMessage());
            }
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception ex1) {
            }
            fr = null;
            path = null;
            return false;
        }

        // Reached only if the reader were null after construction.
        fr = null;
        path = null;
        return false;
    }

    /**
    * Process the HTTP Request indicating heartbeat from client
    * @param request (HttpServletRequest) the http servlet request object contain the request parameters.
    * @param response (HttpServletResponse) for sending back the reply to the client.
    * @exception ServletException servlet exception.
    * @exception IOException i/o exception.
    */
    public void doHeartbeat(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Answers with 204 No Content, so the client gets confirmation without a body, and the
        // heartbeat is written to the init trace.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        initTracePrintln("heartbeat");
    }
}
