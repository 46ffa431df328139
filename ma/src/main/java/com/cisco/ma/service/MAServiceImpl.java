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

import DirUser.IPMAAssistantInfo;
import DirUser.IPMAInfo;
import DirUser.IPMAManagerInfo;
import DirUser.IPMAUserInfo;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.perfutil.PerfMon;
import com.cisco.ccm.tracing.CMLogFileTraceWriter;
import com.cisco.ccm.util.AutoResetCondition;
import com.cisco.ccm.util.AutoResettingCondition;
import com.cisco.ccm.util.Base64;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.Condition;
import com.cisco.ccm.util.Decoder;
import com.cisco.ccm.util.DictReader;
import com.cisco.ccm.util.Endian;
import com.cisco.ccm.util.TimedSocket;
import com.cisco.ccm.util.Token;
import com.cisco.ccm.util.VectorLight;
import com.cisco.ccm.util.XMLParser.XMLElement;
import com.cisco.ccm.util.XMLParser.XMLParser;
import com.cisco.cti.client.ICCNCall;
import com.cisco.emutil.EMUtil;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.PKAuthenticateRequest;
import com.cisco.ma.service.client.protocol.PKAuthenticateResponse;
import com.cisco.ma.service.ldap.LDAPSearch;
import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* HTML GUI service.
* Servlet event handler for the IPMA service.
 * This class implements the methods of MAService
 * Static fields hold the shared runtime handles that activateService fills and deactivateService
 * clears. Instance fields hold the thread groups, queue and threads tied to this servlet object,
 * which MonitorThread reaches through its service reference.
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

    // Members
    /**
     * Thread pool sizes and counters are static, so every servlet instance in the JVM shares one
     * copy of each.
     */
    public static final int NUM_EVENT_THREADS = 10;
    public static int COUNTER_EVENT_THREADS = 0;
    public static final int NUM_CTIOPERATION_THREADS = 10;
    /**
     * Passed as the third argument to MAData.setCTIOperationThreadGroup, together with the CTI
     * thread group and its size of 10.
     */
    public static int COUNTER_CTIOPERATION_THREADS = 1;
    public static final int NUM_MGRLOGIN_THREADS = 3;
    /**
     * Path of the web application's manifest (from the service's working directory), read once in
     * init to fill versionString; if the file is not there, the version stays empty.
     */
    public static final String manifestPath = "src/main/webapp/META-INF/MANIFEST.MF";

    // Trace objects
    // Service traces...
    // The service TraceWriter is a CMLogFileTraceWriter named
    // MAData.getTraceFileName() + "_Service", attached to the default TraceModuleImpl
    /**
     * Every method here uses trace without a null check, so it must be assigned before
     * MonitorThread runs any transition.
     * Shared tracer used by every nested thread; debug text is only built when
     * serviceDebugTraceEnabled() is true, while errorTrace calls always run.
     * Shared by both nested thread classes for all tracing and must be non-null before any of
     * their methods runs; debug strings are only built after serviceDebugTraceEnabled() returns
     * true.
     */
    public static TraceModuleImpl trace;
    // This is the dataChange trace/log
    /**
     * Stays null until init builds it, so code that runs before init must not use it.
     */
    public static ChangeLogTraceModuleImpl dataChangeTrace = null;
    public static TraceModuleImpl initTrace;

    /**
     * Holds whichever queue was assigned last. The two pool loops overwrite it on each pass,
     * activateService reloads it from a CTI thread for the routing endpoint, and deactivateService
     * sets it to null.
     */
    private BlockingQueue eventQueue;

    //the initial server state
    /**
     * Starts as UNINIT, so requests that arrive before startup finishes are routed to the
     * init-in-progress page rather than to command handlers.
     */
    public static int serverState = SERVER_STATE_UNINIT;
    /**
     * Guards every state transition. A method that cannot take the token skips its work and only
     * traces the refusal.
     */
    public static Token serverStateToken = new Token();
    /**
     * Built last in activation from the same CTI user name and password that the CTIProvider uses.
     */
    public static EMUtil emUtilHandle = null;

    public static LocaleMap localeMapper = new LocaleMap();

    private Socket sock;
    private ServerSocket servsock;                      //The server socket for this servlet
    private static int otherRequestCounter = 0;

    /**
     * Pool of ten EventThreads created near the end of activation; deactivateService stops them
     * and destroys the group.
     */
    ThreadGroup maThreadGroup;
    /**
     * Pool of ten CTI operation threads created right after the CTIProvider. One of its threads'
     * queues feeds the routing endpoint.
     */
    ThreadGroup ctiThreadGroup;
    /**
     * Built during activation from MAData's local and peer server addresses (both with the same
     * port), the desktop heartbeat and the request timeout.
     */
    public AppletParams appletParams;
    /**
     * Started after the heartbeat thread; it is the only helper whose start failure aborts
     * activation.
     */
    private ListeningThread listeningThread;
    private HeartbeatThread heartbeatThread;
    /**
     * Created during activation and set to null as the last step of deactivateService;
     * HeartbeatThread receives it at construction.
     */
    private static ConnectionManager connManager;
    /**
     * Like the other helper-thread fields, this is null until activation starts it and is set back
     * to null after shutdown().
     */
    /** Thread waiting for connection pending timeouts */
    private static ConnectAuditThread connectAuditThread;
    /**
     * Static so the static nested login and audit threads can reach it; both test it for null
     * before signalling.
     */
    private static VoiceMailThread voiceMailThread;
    /**
     * Counterpart of voiceMailThread; login threads signal it through finishedLogin once they run
     * out of users.
     */
    private static ControlledDeviceAuditThread controlledDeviceAuditThread;
    /**
     * Signals the userCondition created in activateService; manager login threads start only after
     * the wait on that condition returns.
     */
    private static GetAllUserInfoDB getAllUserInfoDB;
    private static MonitorThread monitorThread;         //The Monitor Thread
    /**
     * Holds the three ManagerLogInThreads. It is destroyed and set to null on deactivation, so
     * every activation builds a fresh group.
     * The user cursor shared by all ManagerLogInThread instances; getAllUsers must have filled it
     * before any of them run.
     */
    private static MgrLogInThreadGroup mgrLogInThreadGroup;
    /** Thread waiting for ring no answer forward timeouts */
    private static RingNoAnswerTimeoutThread ringNoAnswerTimeoutThread;
    private static PerfMonUpdateThread _perfmonUpdateThread;

    private DictReader dictReader = new DictReader();
    private DictReader phoneDictReader = new DictReader();
    /**
     * Device names of logged-in managers, written by login threads and read by the audit thread
     * after all logins finish; the contains check before each add keeps a name from appearing
     * twice.
     */
    private Vector controlledDevices = new Vector();

    private static com.cisco.alarmutil.Alarms _alarms;

    /**
     * Read only by the debug trace line that initializeService writes.
     */
    public String versionString;

    // CTI integration members
    //The CTIProvider a.k.a connection to CTI server
    /**
     * Public and static so other classes can reach it; null before the first activation and again
     * after deactivateService.
     */
    public static CTIProvider ctiProvider;
    /**
     * Receives the queue of one CTI operation thread at activation; set to null after closeLines()
     * on deactivation.
     */
    public static RoutingEndpoint routingEndpoint;

    // Performance counter variables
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
    * Created after the CTI pool; deactivateService calls uninitialize() on it and sets it to
    * null.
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

        // Builds paths under the /locales directory of the web application.
        defaultPath = getServletContext().getRealPath("/locales");
        defaultlocalePath = new String(defaultPath + "/" + languageName + "/maDictionary.js");
        // Locales other than the built-in one are looked up in a ma_locales directory two levels
        // above /locales; for example "french_france" resolves to
        // <locales>/../../ma_locales/french_france/maDictionary.js.
        localePath = new String(defaultPath + "/../../ma_locales/" +
                                languageName + "/maDictionary.js");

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

    public void doServiceConfigUpdate(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
    {
        String xml = request.getParameter("XML");
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(" doServiceConfigUpdate :: received xml = "+ xml);
        }

        try {
            XMLParser p=new XMLParser();
            XMLElement rootElement=p.parseXML(xml);
            String tagName = rootElement.getName();
            if (tagName.equals("MgrAssignAsst")) {
                String managerId = rootElement.getAttributes().get("mgrid").toString();
                if(MAData.isLoaded(managerId))
                {
                    try {
                        User user = MAData.getUser(managerId);
                        if (user != null && user.isManager()) {
                            Manager mgr = (Manager) user;
                            Vector assistantElem = rootElement.getSubElements();
                            VectorLight assistants = new VectorLight();
                            for (int i = 0; i < assistantElem.size(); i++) {
                                XMLElement subElement = (XMLElement) assistantElem.elementAt(i);
                                String assistantId = subElement.getAttributes().get("asstid").toString();
                                assistants.addElement(assistantId);
                            }
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.updateConfiguredAssistants for manager "+ mgr);
                            }
                            mgr.updateConfiguredAssistants(assistants);
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:MgrAssignAsst:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:MgrAssignAsst:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: manager=" + managerId + " is not currently loaded" );
                    }
                }
            }
            else if (tagName.equals("Manager")) {
                Hashtable attributes = rootElement.getAttributes();
                String managerId = attributes.get("mgrid").toString();
                boolean mgrWasLoaded =  MAData.isLoaded(managerId);
                try {
                    User user = MAData.getUser(managerId);
                    if (user != null && user.isManager()) {
                        Manager mgr = (Manager) user;
                        if(mgrWasLoaded)
                        {
                            String deviceName  = attributes.get("DeviceName").toString();
                            String LineMode      = attributes.get("LineMode").toString();
                            String MobileManager = attributes.get("MobileManager").toString();
                            String IntercomDN    = attributes.get("IntercomDN").toString();

                            Vector managerElem = rootElement.getSubElements();
                            Vector managerLines = new Vector();
                            for (int i = 0; i < managerElem.size(); i++) {
                                XMLElement subElement = (XMLElement) managerElem.elementAt(i);
                                Hashtable subAttributes = subElement.getAttributes();
                                String managerLine = subAttributes.get("LineName").toString();
                                managerLines.addElement(managerLine);
                            }
                            if(trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.updateAttributes for manager "+ mgr);
                            }
                            mgr.updateAttributes(deviceName,LineMode,MobileManager,IntercomDN,managerLines);
                        }

                        if(! mgr.isLoggedIn() ) {
                            try {
                                mgr.phoneLogin();
                            } catch (LoginFailedException e) {
                                trace.errorTrace(" doServiceConfigUpdate :: Unable to login "+mgr);
                            }
                        }
                    }
                    else
                    {
                        trace.errorTrace("doServiceConfigUpdate :: user="+managerId+" is not a manager");
                    }
                }
                catch(MADataException mde) {
                    trace.errorTrace("doServiceConfigUpdate:Manager:MADataException "+mde.getMessage());
                    throw mde;
                }
                catch(UserNotFoundException ue) {
                    trace.errorTrace("doServiceConfigUpdate:Manager:UserNotFoundException "+ue.getMessage());
                    throw ue;
                }
            }
            else if (tagName.equals("DeleteManager")) {
                String managerId = rootElement.getAttributes().get("mgrid").toString();
                if(MAData.isLoaded(managerId))
                {
                    try {
                        User user = MAData.getUser(managerId);
                        if (user != null && user.isManager()) {
                            Manager mgr = (Manager) user;
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.deleteManager for manager "+ mgr);
                            }
                            mgr.deleteManager();
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: manager=" + managerId + " is not currently loaded" );
                    }
                }
                MAData.removeUserDB(managerId);
            }
            else if (tagName.equals("Assistant")) {
                Hashtable attributes = rootElement.getAttributes();
                String assistantId = attributes.get("asstid").toString();
                if(MAData.isLoaded(assistantId))
                {
                    try {
                        User user = MAData.getUser(assistantId);
                        if (user != null && user.isAssistant()) {
                            Assistant asst = (Assistant) user;


                            asst.updateAttributes();
                        }
                    }
                    catch(MADataException mde)
                    {
                        trace.errorTrace("doServiceConfigUpdate:Assistant:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue)
                    {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }

                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: assistant=" + assistantId + " is not currently loaded" );
                    }
                }
            }
            else if (tagName.equals("DeleteAssistant")) {
                String assistantId = rootElement.getAttributes().get("asstid").toString();
                if(MAData.isLoaded(assistantId))
                {
                    try {
                        User user = MAData.getUser(assistantId);
                        if (user != null && user.isAssistant()) {
                            Assistant asst = (Assistant) user;
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling assistant.deleteAssistant for assistant "+ asst);
                            }
                            asst.deleteAssistant();
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteAssistant:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteAssistant:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: assistant=" + assistantId + " is not currently loaded" );
                    }
                }
                MAData.removeUserDB(assistantId);
            }

            PrintWriter out = response.getWriter();
            out.println("<success/>");
            if( trace.serviceDebugTraceEnabled() )
            {
                trace.serviceDebugTrace(" doServiceConfigUpdate :: sent sucess response ");
            }
        } catch (Exception e) {
            PrintWriter out = response.getWriter();
            out.println("<failure code=1 />");
            if( trace.serviceDebugTraceEnabled() )
            {
                trace.serviceDebugTrace(" doServiceConfigUpdate :: sent failure response ");
                trace.serviceDebugTrace(e);
            }
            trace.errorTrace("Change Notification EXCEPTION"+e.getMessage());
            initTracePrintln(e);
        }
    }

    public void doLogin(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException
    {
        String remoteIPAddrLabel = "[IP:" + request.getRemoteAddr() + "] ";
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(remoteIPAddrLabel+"Request: doLogin()");
        }
        PrintWriter out = response.getWriter();
        RequestDispatcher rd           = null;
        Cookie            langCookie   = null;
        Cookie            userIDCookie = null;

        langCookie   = getCookie(request, "CiscoAppLanguage");
        userIDCookie = getCookie(request, "MitraUserID");

        String language = MAData.getDefaultLanguage(1);

        String userID = request.getParameter("login");

        if ( langCookie != null ) {
            language = langCookie.getValue();
            if ( trace.serviceDebugTraceEnabled() ) {
                trace.serviceDebugTrace(remoteIPAddrLabel+
                    "doLogin(): found CiscoAppLanguage cookie: "+language);
            }
        }
        else {
            String userLanguage = request.getParameter("userLanguage");
            if ( trace.serviceDebugTraceEnabled() ) {
                trace.serviceDebugTrace(remoteIPAddrLabel+
                    "doLogin(): read userLanguage in browser="+userLanguage);
            }
            if ( userLanguage != null ) {
                language = userLanguage;
            }
            response.addCookie(makeCookie("CiscoAppLanguage", language));
        }

        if ( !isSupportedLanguage(language) ) {
            language = MAData.getDefaultLanguage(1);
        }
        request.setAttribute("language", language);

        request.setAttribute("MITRAVersion", versionString);

        if ( userID == null && userIDCookie != null ) {
            userID = userIDCookie.getValue();
        }
        if ( userID == null ) {
            userID = "";
        }
        else {
            response.addCookie(makeCookie("MitraUserID", userID));
        }
        request.setAttribute("com.cisco.ma.service.userID", userID);
        request.setAttribute("com.cisco.ma.service.requestTimeout", String.valueOf(MAData.getRequestTimeout()));

        String errorMnemonic = request.getParameter("errorMnemonic");
        if ( errorMnemonic != null) {
            if ( trace.serviceDebugTraceEnabled() ) {
                    trace.serviceDebugTrace(remoteIPAddrLabel+
                        "doLogin(): about to return login page with errorMnemonic="+errorMnemonic);
            }
            request.setAttribute("com.cisco.ma.service.LoginError", new Boolean(true));
            request.setAttribute("com.cisco.ma.service.ErrorMnemonic", errorMnemonic);
        }

        rd = request.getRequestDispatcher("/desktop/login.jsp");

        if ( rd == null ) {
            out.println("Unable to locate page : "+request.getRequestURI());
            trace.errorTrace("doLogin: rd is null");
        } else {
            rd.forward(request, response);
        }
    }


    public void authenticateUser(PKAuthenticateRequest request, Connection connection) {
        int sequenceNumber = request.sequenceNumber;
        if(trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(this+" handlePKAuthenticateRequest()");
        }

        String encData = request.loginData;

        String decData64 = new Decoder().decode(encData);
        byte[] loginData = Base64.decode(decData64);
        int offset = 0;

        // login data: length-prefixed fields (skipped leading field, user id, password)
        int dataLength = Endian.fromUnswappedArray(loginData, offset);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String userID = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String password = new String(loginData,offset+4,dataLength);

        if(trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(this+" authenticateUser() - login="+userID);
        }
        try {
            User user = MAData.getUser(userID);
            if(user.isAssistant()) {
                Assistant assistant = (Assistant)user;
                if(assistant.getConnection() == null) {
                    connection.setUser(user);
                    if(authenticateWithPassword(userID, password)) {
                        user.desktopLogin(connection);
                        connection.sendMessage(new PKAuthenticateResponse(sequenceNumber));

                        if(trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(this+" handleDesktopLogin() - starting heartbeat thread");
                        }
                        connManager.addConnection(connection);
                        removeConnectAuditList(user);
                    }
                    else {
                        if(trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(this+" authenticateUser() - failed authentication");
                        }
                        connection.sendMessage(new FailureResponse(sequenceNumber, 2, "authenticationNotVerifiedError"));
                    }
                }
                else {
                    trace.errorTrace(this+" authenticateUser() - "+assistant+" already has an existing connection");
                    connection.sendMessage(new FailureResponse(sequenceNumber, 5, "multipleLoginError"));
                }
            }
            else {
                trace.errorTrace(this+" authenticateUser() - "+user+" is not an Assistant");
                connection.sendMessage(new FailureResponse(sequenceNumber, 4, "handleAuthenticateRequest - " +user+" is not an Assistant"));
            }
        }
        catch(MADataException mde) {
            trace.errorTrace(this+" authenticateUser() - MADataException for userID="+ userID+" - "+mde.getMessage());
            connection.sendMessage(new FailureResponse(sequenceNumber, 1,mde.getMessage()));
        }
        catch(UserNotFoundException e) {
            trace.errorTrace(this+" authenticateUser() - UserNotFoundException for userID="+
                                        userID+" - "+e.getMessage());

            Message m = new FailureResponse(sequenceNumber, 3, "noUserError");
            connection.sendMessage(m);
            if(trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(this+" authenticateUser()- response sent "+
                            m.getClass().getName() + " User not found userID=" +
                            userID);
            }
        }
        catch (MADirException mde)
        {
            trace.errorTrace(this+" authenticateUser() - caught MADirException "+mde.getMessage());
            connection.sendMessage(new FailureResponse(sequenceNumber, 1,mde.getMessage()));
        }
    }

    public void doAuthentication(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException
    {
        String encData = request.getParameter("loginData");
        String decData64 = new Decoder().decode(encData);
        byte[] loginData = Base64.decode(decData64);
        int offset = 0;

        // login data: length-prefixed fields (key, user name, password)
        int dataLength = Endian.fromUnswappedArray(loginData, offset);
        String secretKey = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String username = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String password = new String(loginData,offset+4,dataLength);


        String userLabel = "[User:" + username + "] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel+"Request: doAuthentication()");
        }
        boolean isValidUser = false;
        PrintWriter out = response.getWriter();
        String message = "result=failure&errorMnemonic=badLoginOrPwdError";
        try {
            isValidUser = authenticateWithPassword(username,password);
        }
        catch(MADirException mde)
        {
            trace.errorTrace("doAuthentication:MADirException "+mde.getMessage());
            message = "result=failure&errorMnemonic=systemFailureError";
            out.println(message);
            return;
        }

        if(isValidUser)
        {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel+"doAuthentication(): User was authenticated in directory");
            }
            try {
                User user = MAData.getUser(username);
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(userLabel+"doAuthentication(): User created/found in MAData");
                }
                if ( user.isAssistant() )
                {
                    message = "result=failure&errorMnemonic=asstLoginNotSupportedError";
                }
                else {
                    if ( user.isAssistant() ) {
                        long expirationTime = System.currentTimeMillis() + 60 * 1000;
                        addConnectAuditList(user, expirationTime);
                    }

                    user.setDesktopAuthenticated(true);
                    message = "result=success";
                }
            }
            catch(MADataException mde)
            {
                trace.errorTrace("doAuthentication:MADataException "+mde.getMessage());
                message = "result=failure&errorMnemonic=systemFailureError";
            }
            catch(UserNotFoundException e)
            {
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(userLabel+"doAuthentication(): User was not found by MAData");
                }
                message = "result=failure&errorMnemonic=userNotFoundError";
            }
        }
        else
        {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel+"doAuthentication(): User was not authenticated in directory");
            }
        }
        out.println(message);
    }

    public void doUserAuthenticated (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doUserAuthenticated()");
        }
        User user = null;
        try {
            user = MAData.getUser(username);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doUserAuthenticated:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        catch (UserNotFoundException e) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    userLabel + "doUserAuthenticated(): User was not found by MAData, calling doErrorPage()");
            }
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        if (user.getDesktopAuthenticated()) {
            String userLanguage = user.getLanguage(1);
            Cookie langCookie = getCookie (request,"CiscoAppLanguage");
            if (langCookie == null) {
                if (userLanguage == null) {
                    userLanguage = MAData.getDefaultLanguage(1);
                }
                response.addCookie (makeCookie ("CiscoAppLanguage",userLanguage));
            }
            else {
                if (userLanguage != null) {
                    if(!userLanguage.equals(langCookie.getValue())) {
                        if (trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(
                                userLabel + "doUserAuthenticated(): " +
                                "changing CiscoAppLanguage cookie to : " +
                                userLanguage);
                        }
                        response.addCookie (makeCookie ("CiscoAppLanguage",userLanguage));
                    }
                }
                else {
                    userLanguage = langCookie.getValue();
                }
            }
            String language = userLanguage;
            if (!isSupportedLanguage (userLanguage)) {
                language = MAData.getDefaultLanguage(1);
            }
            request.setAttribute("language", language);
            response.addCookie (makeCookie ("MitraUserID",username));
            if (user.isManager()) {
                doMgrConfig (request,response);
            }
            else {
                doErrorPage(request, response, "asstLoginNotSupportedError");
            }
        }
        else {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    userLabel + "doUserAuthenticated(): " +
                    "User is not authenticated, calling doLogin()");
            }
            doLogin (request,response);
        }
    }

    public void doLogout (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        User user = null;
        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";
        boolean traceEnabled = trace.serviceDebugTraceEnabled();

        if (traceEnabled) {
            trace.serviceDebugTrace(userLabel + "Request: doLogout()");
        }
        try {
            user = MAData.getUser(username);
            user.desktopLogout();
            doLogin(request, response);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doLogout:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
        }
        catch (UserNotFoundException e) {
            trace.errorTrace("doLogout: User is null");
	    doErrorPage(request, response, "systemFailureError");
        }

    }

    public void doMgrConfig (HttpServletRequest   request,
                             HttpServletResponse  response)
        throws ServletException, IOException {

        User user = null;
        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";
        String selectedManagerUserID = request.getParameter("managerUserID");

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doMgrConfig()");
        }
        try {
            user = MAData.getUser(username);
            if (request.getAttribute("language") == null) {
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(
                        userLabel + "doMgrConfig(): language attribute is null");
                }
                String language =
                    user.getLanguage(1);
                if (isSupportedLanguage(language)) {
                    request.setAttribute("language", language);
                } else {
                    request.setAttribute(
                        "language",
                        MAData.getDefaultLanguage(1));
                }
            }
            if (user.getDesktopAuthenticated()) {
                request.setAttribute("com.cisco.ma.service.User", user);
                if (user.isManager()) {
                    Manager manager = (Manager)user;
                    request.setAttribute("com.cisco.ma.service.Manager", manager);
                }
                else {
                    Enumeration managers = ((Assistant)user).getManagers();
                    request.setAttribute("com.cisco.ma.service.Managers", managers);
                    if (selectedManagerUserID != null) {
                        request.setAttribute("com.cisco.ma.service.SelectedManagerUserID", selectedManagerUserID);
                    }
                }
                RequestDispatcher rd =
                    request.getRequestDispatcher("/desktop/mgrconfig.jsp");
                if (rd == null) {
		    trace.errorTrace(userLabel + "doMgrConfig(): rd is null");
                }
                else {
                    rd.forward(request, response);
                }
            }
            else {
		trace.errorTrace(userLabel + "doMgrConfig(): User is not desktop authenticated");
                doErrorPage(request, response, "lblNoAuthent");
            }

        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doMgrConfig:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
        }
        catch (UserNotFoundException e) {
	    trace.errorTrace(userLabel + "doMgrConfig(): User not found in MAData");
            doErrorPage(request, response, "systemFailureError");
        }

    }

    public void doMgrUpdate (HttpServletRequest request, HttpServletResponse response)
        throws ServletException,IOException {

        String userID = request.getParameter("login");
	String userLabel = "[User:"+userID+"] ";
        int divertTargetType = 1;
        String divertTarget = null;

        ChangeLogTraceModuleImpl configTrace = MAServiceImpl.getConfigTrace();
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doMgrUpdate()");
        }
        String defaultAssistantID = request.getParameter("defaultAssistantID");
        String divertTargetAssistant = request.getParameter("divertTargetAssistant");
        if ("true".equals(divertTargetAssistant)) {
            divertTargetType = 2;
        } else {
            divertTarget = request.getParameter("divertTargetNumber");

        }
        String inclusiveFilterString = request.getParameter("inclusiveFilterString");
        Vector v = new Vector();
        StringTokenizer inclusiveStrtok = new StringTokenizer(inclusiveFilterString, filterSeparator);
        while (inclusiveStrtok.hasMoreElements()) {
            v.addElement(inclusiveStrtok.nextElement());
        }
        String[] inclusiveFilterList = new String[v.size()];
        v.copyInto(inclusiveFilterList);

        v.removeAllElements();
        String exclusiveFilterString = request.getParameter("exclusiveFilterString");
        StringTokenizer exclusiveStrtok = new StringTokenizer(exclusiveFilterString, filterSeparator);
        while (exclusiveStrtok.hasMoreElements()) {
            v.addElement(exclusiveStrtok.nextElement());
        }
        String[] exclusiveFilterList = new String[v.size()];
        v.copyInto(exclusiveFilterList);

        User user = null;
        try {
            user = MAData.getUser(userID);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doMgrUpdate:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        catch (UserNotFoundException e) {
	    trace.errorTrace(userLabel + "doMgrUpdate(): Unable to get user");
            configTrace.configTrace("," +
                "Manager" + "," + userID + "," +
                "Manager" + "," + userID + "," +
                "" + "," +
                "FAILED -- user " + userID + " does not exist");
            doErrorPage(request, response, "systemFailureError");
            return;
        }

        if (user.getDesktopAuthenticated()) {
           Manager manager = null;
           try {
               manager = (Manager)MAData.getUser(request.getParameter("managerUserID"));
           }
           catch (MADataException mde) {
               trace.errorTrace(
                   "doMgrUpdate:Getting Manager:MADataException " + mde.getMessage());
               doErrorPage(request, response, "systemFailureError");
               return;
           }
           catch (UserNotFoundException e) {
               trace.errorTrace(userLabel + "doMgrUpdate(): Unable to get user");
               configTrace.configTrace(
                   "," +
                   "Manager" + "," + userID + "," +
                   "Manager" + "," + userID + "," +
                   "" +
                   "FAILED -- user " + userID + " does not exist");
               doErrorPage(request, response, "systemFailureError");
               return;
           }
           try {
               manager.updateManagerConfigInfo(
                   userID, defaultAssistantID,
                   divertTargetType, divertTarget,
                   inclusiveFilterList, exclusiveFilterList);

               String refresh = request.getParameter("refresh");
               if (refresh.equals("no")) {
                   RequestDispatcher rd =
                       request.getRequestDispatcher("/desktop/close.html");
                   if (rd == null) {
		       trace.errorTrace(userLabel + "doMgrUpdate(): rd is null");
                   }
                   else {
                       rd.forward(request, response);
                   }
               }
               else if (refresh.equals("yes")) {
                   doMgrConfig(request, response);
               }
           }
           catch (MADataException de) {
               trace.errorTrace(userLabel + "doMgrUpdate(): Unable to update user data");
               configTrace.configTrace(
                   "," +
                   "Manager" + "," + userID + "," +
                   "Manager" + "," + userID + "," +
                   "" +
                   "FAILED -- database error");
               doErrorPage(request, response, "systemFailureError");
           }
        }
    }


    public void doErrorPage(HttpServletRequest request, HttpServletResponse response,
                            String errorMnemonic)
        throws ServletException, IOException
    {
	request.setAttribute("errorMnemonic", errorMnemonic);
        RequestDispatcher rd = request.getRequestDispatcher("/desktop/errorpage.jsp");
        if (rd != null){
            rd.forward(request, response);
	}
    }

    public void doPhoneService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        String deviceName = request.getParameter("Name");
        String locale =  request.getParameter("locale");

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace("doPhoneService(): deviceName="+deviceName);
        }
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable dict = new Hashtable();
        try {
            dict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }
            trace.errorTrace("doPhoneService: error getting dictionary:" + e.getMessage());
        }


        User u = null;
        try {
            u = (Manager)ServiceMap.getUserByDevice(deviceName);
        }
        catch (Exception e) {
            u = null;
        }
        if (u == null) {
            String userID = null;
            try {
                userID = emUtilHandle.getDeviceLoginStatus(deviceName);
            }
            catch(Exception ex) {
                trace.errorTrace("doPhoneService: IPMA phone service unable to get logged in status of device :" + deviceName +
                                 "  Error :" + ex.getMessage());
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(ex);
                }
            }
            if (userID == null) {
                doAsstPhoneService(request, response);
                return;
            }
            try {
                u = (Manager)MAData.getUser(userID);
            }
            catch (MADataException mde) {
                trace.errorTrace(
                    "doPhoneSelectAssistant:MADataException " + mde.getMessage());
                doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            catch (UserNotFoundException e) {
                trace.errorTrace(
                    "doPhoneSelectAssistant:UserNotFoundException " + e.getMessage());
                doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            catch (ClassCastException e) {
                    trace.errorTrace(
                        "doPhoneSelectAssistant:MADataException " + e.getMessage());
                    doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            Manager m = null;
            if (u != null) {
                m = (Manager)u;
            }
            try {
                if (m != null && !m.phoneLogin(deviceName)) {
                        trace.errorTrace("doPhoneService: IPMA phone service unable to switch device for mobile manager :" + deviceName);
                        doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
                        return;
                }
            } catch (LoginFailedException ex) {
                trace.errorTrace("doPhoneService: IPMA phone service unable to switch device for mobile manager :" + deviceName);
                doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
            }
        }
        boolean loggedIn = false;
        if (u != null) {
            loggedIn = u.isLoggedIn();
            if(loggedIn) {
                locale = u.getLanguage(1);
            }
        }
        String logBuffer = "[Device:"+deviceName+"] ";
        if (loggedIn) {
            if (u.isProxyLineManager()) {
                doPhoneMgrMenu(request, response, "");
            }
            else {
                doPhoneLoginStatus (request,response);
            }

        } else {
            trace.errorTrace(
                "doPhoneService: IPMA phone service not supported on device:"+deviceName);
            doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
        }
    }

    public void doPhoneAssistantMenu (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        String username = request.getParameter("userid");
	String userLabel = "[User:"+username+"] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doPhoneAssistantMenu()");
        }
        String locale =  request.getParameter("locale");
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable defaultdict = new Hashtable();
        try {
            defaultdict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
	    trace.errorTrace(userLabel + "doPhoneAssistantMenu(): error getting default dictionary:" + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }

        }
        Manager mgr = null;
        try {
            mgr = (Manager)MAData.getUser(username);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doPhoneAssistantMenu:MADataException " + mde.getMessage());
                doPhoneErrorPage(request, response, (String)defaultdict.get("lblSysFailureError"));
                return;
                }
        catch (UserNotFoundException e) {
            doPhoneErrorPage(request, response, (String)defaultdict.get("lblWrongDeviceError"));
            return;
        }
        locale = mgr.getLanguage(1);
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable dict = new Hashtable();
        try {
            dict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
            trace.errorTrace(userLabel + "doPhoneAssistantMenu(): error getting dictionary:" + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }
        }

        VectorLight assistants = mgr.getAvailableAssistants();
        if (assistants.isEmpty()) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel +
                    "doPhoneAssistantMenu(): no assistants currently available");
            }
            doPhoneErrorPage(request, response, (String)dict.get("lblNoAssistantsAvailable"));
        }
        else if (assistants.size() == 1) {
                Assistant assignedAssistant = (Assistant)assistants.firstElement();
                try {
                    mgr.setSelectedAssistant(assignedAssistant);
                                String menuStatus = (String)dict.get("lblOneAssistantAvialable");
                                doPhoneMgrMenu(request, response, menuStatus);
                    }
            catch (InvalidUserStateException e) {
                trace.errorTrace("doPhoneAssistantMenu:InvalidUserStateException "
                                     + e.getMessage());
                                        doPhoneErrorPage(request, response, (String)dict.get("lblErrorPrompt"));
                }
        }
        else {
            forwardToSelectAsstMenu(request, response, mgr, dict);
        }
    }

    public void forwardToSelectAsstMenu(HttpServletRequest request, HttpServletResponse response,
                                        Manager mgr, Hashtable dictionary)
        throws ServletException, IOException {
        VectorLight assistants = mgr.getAvailableAssistants();
        if (assistants.isEmpty()) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    "forwardToSelectAsstMenu(): no assistants currently available");
            }
            doPhoneErrorPage(request, response, (String)dictionary.get("lblNoAssistantsAvailable"));
        }
        else {
            request.setAttribute("assistants", assistants);
            request.setAttribute("dict", dictionary);
            RequestDispatcher rd = request.getRequestDispatcher("/phone/selectAssistant.jsp");
            if (rd == null) {
                response.getWriter().println
                          ((String)dictionary.get("lblRDIsNull") + ": " +
                           request.getRequestURI());
                trace.errorTrace("forwardToSelectAsstMenu: rd is null");
            }
            else {
                rd.forward(request, response);
            }
        }
    }

	public void doPhoneSelectAssistant(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneSelectAssistant(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");
		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneSelectAssistant:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}
		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneSelectAssistant: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String assist = request.getParameter("assist");
		Assistant assistant = null;
		try {
			assistant = (Assistant)MAData.getUser(assist);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneSelectAssistant:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)dict.get("lblSysFailureError"));
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneSelectAssistant:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
		}
		
		String userLabel = "[User:"+username+"] ";
		if (trace.serviceDebugTraceEnabled())
			trace.serviceDebugTrace(userLabel + "Request: doPhoneSelectAssistant(): deviceName=" + deviceName +
									", assist=" + assist);

		String status = (String)dict.get("statusSelectedAssistant");
		try {
			mgr.setSelectedAssistant(assistant);
			status = (String)dict.get("statusLoggedIn");
			doPhoneMgrMenu(request, response, status);
		}
		catch (InvalidUserStateException e) {
			assistant.setIsAvailable(false);

			forwardToSelectAsstMenu(request, response, mgr, dict);
		}
		return;
	}

	public void doPhoneMgrMenuSelect(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");

		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}
	    String select = request.getParameter("select");
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenuSelect(): deviceName=" + deviceName +
									", username=" + username + ", select=" + select);
		}

		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenuSelect: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String status = "";
		if ("filterOn".equals(select))
		{
			boolean current = mgr.getFilterOn();
			try {
				mgr.setFilterOn(!current);
				mgr.updatePhoneDisplay();
				if (current)
					status = (String)dict.get("statusFilterOff");
				else
					status = (String)dict.get("statusFilterOn");
			} catch (MADataException dbe) {
				trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + dbe.getMessage());
				status = (String)dict.get("lblErrorPrompt");
			}
		} else if ( "filterMode".equals(select)) {
			int current = mgr.getFilterType();
			try {
				// toggle between inclusive (1) and exclusive (2) filtering
				if (current == 1) {
					mgr.setFilterType(2);
					status = (String)dict.get("statusFilterEx");
				} else {
					mgr.setFilterType(1);
					status = (String)dict.get("statusFilterIn");
				}
			} catch (MADataException dbe) {
				trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + dbe.getMessage());
				status = (String)dict.get("lblErrorPrompt");
			}
		} else {
			doPhoneErrorPage(request, response,
							 (String)dict.get("lblNoMenuChoice"));
		}
		
		doPhoneMgrMenu(request, response, status);
		return;
	}

	public void doPhoneMgrMenu(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String deviceName = request.getParameter("Name");
		Manager mgr = (Manager)ServiceMap.getUserByDevice(deviceName);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenu(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);

        rd = request.getRequestDispatcher("/phone/mgrmenu.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doPhoneUpdateDisplay(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneUpdateDisplay(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");
		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneUpdateDisplay:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}

		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneUpdateDisplay(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneUpdateDisplay: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("dict", dict);

        rd = request.getRequestDispatcher("/phone/mgrphonestatus.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneUpdateDisplay: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doPhoneLoginStatus(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String deviceName = request.getParameter("Name");
		Manager mgr = (Manager)ServiceMap.getUserByDevice(deviceName);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneLoginStatus(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneLoginStatus: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);

        rd = request.getRequestDispatcher("/phone/loginstatus.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneLoginStatus: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}


	public void doPhoneErrorPage(HttpServletRequest request, HttpServletResponse response,
								 String description)
		throws ServletException, IOException 
	{
		response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			initTracePrintln("doPhoneErrorPage: error getting dictionary:" +
							 e.getMessage());
			if (trace != null && trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("dict", dict);
		request.setAttribute("description", description);
        RequestDispatcher rd = request.getRequestDispatcher("/phone/errorpage.jsp");
        if (rd == null) {
            initTracePrintln("doPhoneErrorPage(): rd is null");
		} else {
            rd.forward(request, response);
		}
		return;
	}

    public void doAsstSett(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

        String asstId = request.getParameter("uid");
		Assistant asst = (Assistant)ServiceMap.getUserByUserID(asstId);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doAsstSett(): asstId=" + asstId);
		}

		String locale = asst.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("assistant", asst);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
        rd = request.getRequestDispatcher("/phone/asstSett.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	
	public void doPhoneAsstMgrMenu(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String mgrId = request.getParameter("mid");
        String uid = request.getParameter("uid");
		Manager mgr = (Manager)ServiceMap.getUserByUserID(mgrId);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenu(): mgrId=" + mgrId);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);
		request.setAttribute("uid", uid);

		if (mgr instanceof ProxyLineManager)
			rd = request.getRequestDispatcher("/phone/asstMenu.jsp");
		else
			rd = request.getRequestDispatcher("/phone/asstSharedMenu.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doAsstPhoneService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
        String userId = null;
		String deviceName = request.getParameter("Name");
		Assistant asst = null;

        try {
            asst = MAData.getAssistantOnDeviceName(deviceName);
            if (asst != null) {
                userId = asst.getUserID();
            }
        }
        catch(Exception e) {
            trace.serviceDebugTrace("User Not found or not yet created"+ e.getMessage());
        }

		if ((asst != null) && (userId != null)) {
			if (asst.phoneAuthenticated ) {
				trace.serviceDebugTrace(" uid set for doPhoneDisplayUpdate is "+userId);
                request.setAttribute("uid", userId);
                doPhoneDisplayUpdate(request, response, false);
            } else {
				trace.serviceDebugTrace("doAsstPhoneService: Asst. yet to Authenticate, show login screen " + deviceName);
				phoneAsstLogin(request, response,"lblAsstloginPrompt");
			}
			return;
		}
		String locale = request.getParameter("locale");
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doAsstPhoneService(): deviceName=" + deviceName);
		}
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
			trace.serviceDebugTrace("doAsstPhoneService: IPMA phone service not supported on device:"+deviceName);
			doPhoneErrorPage(request,response,(String)dict.get("lblDeviceNotSupported"));
		}
		catch (Exception e) {
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
			trace.serviceDebugTrace("doAsstPhoneService: error getting dictionary:" +
									e.getMessage());
		}
	}

    /**
     * 
     * @param request
     * @param response
     * @param message
     * Use this for the initial page when an assistant logs into their phone.
     */
    public void phoneAsstLogin(HttpServletRequest request, HttpServletResponse response, String message)
            throws ServletException, IOException {
        RequestDispatcher rd = null;
      String locale = request.getParameter("locale");
      if (!isSupportedLanguage(locale))
        locale = MAData.getDefaultLanguage(1);
      Hashtable dict = new Hashtable();

      try {
          dict = phoneDictReader.getDictionary(locale);
      } catch (Exception e) {
          if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
          trace.serviceDebugTrace("phoneAsstLogin: error getting dictionary:"+e.getMessage());
          return;
      }
      
      String deviceName = request.getParameter("Name");
      if (deviceName == null) {
        String userId = request.getParameter("uid");
        if (userId != null) {
            try {
                Assistant asst = (Assistant)MAData.getUser(userId);
                deviceName = asst.getDeviceName();
                request.setAttribute("Name",deviceName);
            }
            catch (Exception e) {}   
        }
      }
      request.setAttribute("message", message);
      request.setAttribute("dict", dict);
      rd  = request.getRequestDispatcher("/phone/asstLogin.jsp");
      if (rd == null) {
          trace.serviceDebugTrace("phoneAsstLogin: rd is null");
      } else {
          rd.forward(request, response);
      }
      trace.serviceDebugTrace(this+" phoneAsstLogin ");
    }

    public void doAsstLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String uid  = null;
        String pin  = null;
        
        String deviceName = request.getParameter("Name");
        
        try {
          uid = new String(request.getParameter("uid"));
          pin = new String(request.getParameter("pin"));
          Assistant asst = null;
          
          if (uid == null || pin == null) {
              this.phoneAsstLogin(request, response,"lblAsstloginPrompt");
              return;
          }
          
          // Check if user exists
          try {
              asst = (Assistant)MAData.getUser(uid);
          }
          catch (Exception e) {
              trace.serviceDebugTrace("User Not found or created yet"+ e.getMessage());
              this.phoneAsstLogin(request, response, "lblAsstloginPrompt");
              return;
          }
          
          if ( deviceName != null && asst != null && !deviceName.equalsIgnoreCase(asst.getDeviceName()) ) {
              trace.serviceDebugTrace("Device Name mismatch, deviceName "+deviceName+" asst:deviceName "+ asst.getDeviceName());
              this.phoneAsstLogin(request, response,"badLoginOrPinError");
              return;
          }
          
          trace.serviceDebugTrace("doAsstLogin uid="+uid );
          
          //Verify the assistant's phone credentials
          if (asst == null || !asst.handleAsstphoneAuthenticateRequest(uid, pin))  {
              trace.serviceDebugTrace("doAsstLogin, authentication failed..");
              this.phoneAsstLogin(request, response,"badLoginOrPinError");
          } else {
              this.doPhoneDisplayUpdate(request, response,false);
          }
          
        }catch(Exception e) {
          trace.serviceDebugTrace("doAsstLogin: Caught Exception");
          this.phoneAsstLogin(request, response, "lblAsstloginPrompt");
          return;
        }
        trace.serviceDebugTrace(this+" doAsstLogin ");
      }

    public void handleAction(HttpServletRequest request, HttpServletResponse response) {
       trace.serviceDebugTrace(this+"handleAction...");
       String act       = null;
       String asstId    = null;
       String mgrId     = null;
       
       try {
         act = request.getParameter("action");
         asstId = request.getParameter("uid");
         mgrId = request.getParameter("mid");
         Assistant asst = null;
         boolean message = false;
         if(asstId != null) {
           asst = (Assistant) MAData.getUser(asstId);
         }
         
         if (act == null) {
             doPhoneAsstMgrMenu(request, response,"");
         } else if (act.equalsIgnoreCase("Answer")) {
                 try {
                     String callId = request.getParameter("callId");
                     if ((asst == null) || (callId == null) )
                         message = true;
                     else
                         asst.handleCallAnswer(callId,mgrId);            
                 } catch(Exception e) {
                     trace.serviceDebugTrace(this + " Exception in CallAnswer of handleAction...");
                     message = true;
                 }
                 this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("Select")) {
             doPhoneAsstMgrMenu(request, response,"");
         } else if (act.equalsIgnoreCase("ImmDiv")) {
             String callId = request.getParameter("callId");
             if ((asst == null) || (callId == null) )
                 message = true;
             else
                 asst.handleCallDivertRequest(callId,mgrId);            
             this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("GoOffLine")) {
           if(asst != null && !asst.callMap.callHash.isEmpty())
           {    
             trace.serviceDebugTrace(this+"Assistant has active calls, please confirm GoOffLine");
             this.confirmGoOffLine(request, response,asst);
             return;
           }
           if(asst != null && asst.getIsAvailable()) {
               asst.handleSetAssistantAvailableStatusRequest(asstId,false);
           } else if(asst != null) {
               asst.handleSetAssistantAvailableStatusRequest(asstId,true);
           }
           this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("ConfirmGoOffLine")) {
             if(asst != null && asst.getIsAvailable()) {
                 asst.handleSetAssistantAvailableStatusRequest(asstId,false);
             } else if(asst != null) {
                 asst.handleSetAssistantAvailableStatusRequest(asstId,true);
             }
             this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("LogOut")) {
             if(asst != null) {
                 asst.phoneLogout(); 
             }
             this.phoneAsstLogin(request, response,"lblAsstloginPrompt");            
         } else if (act.equalsIgnoreCase("TransVm")) {
           String callId = request.getParameter("callId");
           try{
             
             if((asst == null) || (callId == null))
               message = true;
             else
               asst.handleTransferToVoiceMail(mgrId,callId);
           }catch(Exception ex){
             message = true;
           }
           this.doPhoneDisplayUpdate(request, response,message);   
         } else if (act.equalsIgnoreCase("InterCom")) {
             try{
                 asst.handleInterComCallRequest(mgrId);            
             } catch(Exception e) {
             }
             this.doPhoneDisplayUpdate(request, response,message);
         }
         else if (act.equalsIgnoreCase("AsstSett")) {
             doAsstSett(request, response,"");
         } 
         else if (act.equalsIgnoreCase("StpUpdt")) {
             if (asst != null) {
               if(asst.isUpdtStopped())
                   asst.setStpUpdt(false);
               else
                   asst.setStpUpdt(true);
             }
               
             doAsstSett(request, response,"");
         }
       } catch(Exception e) {}
       trace.serviceDebugTrace(this+" handleAction..");
    }
    
    protected void confirmGoOffLine(HttpServletRequest request, HttpServletResponse res, Assistant asst)
         throws ServletException, IOException{
        PrintWriter out = res.getWriter();
        RequestDispatcher rd = null;
        
        if (asst != null) {
            String locale = asst.getLanguage(1);
            if (!isSupportedLanguage(locale))
                locale = MAData.getDefaultLanguage(1);

            //get dictionary
            Hashtable dict = new Hashtable();
            try {
                dict = phoneDictReader.getDictionary(locale);
            } catch (Exception e) {
                trace.errorTrace("doPhoneMgrMenu: error getting dictionary:"+e.getMessage());
                if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
            }
            request.setAttribute("dict", dict);
            request.setAttribute("assistant",asst);
        }
        rd  = request.getRequestDispatcher("/phone/goOffLineConfirm.jsp");
        if (rd == null) {
            trace.errorTrace("confirmGoOffLine: rd is null");
        } else {
            rd.forward(request, res);
        }   
    }

    public void doPhoneDisplayUpdate(HttpServletRequest request, HttpServletResponse response, boolean message)
            throws ServletException, IOException {
        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        
    trace.serviceDebugTrace(this+"doPhoneDisplayUpdate");
    try {    
        String uid = request.getParameter("uid");
        if (uid == null) {
          uid = (String )request.getAttribute("uid");
        }
              
        Assistant asst = (Assistant) MAData.getUser(uid);
        String locale = asst.getLanguage(1);
        if (!isSupportedLanguage(locale))
          locale = MAData.getDefaultLanguage(1);
      
        //get dictionary
        Hashtable dict = new Hashtable();
        try {
          dict = phoneDictReader.getDictionary(locale);
        } catch (Exception e) {
            trace.errorTrace("doPhoneMgrMenu: error getting dictionary:"+e.getMessage());
            if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
        }
        
        request.setAttribute("dict", dict);
        request.setAttribute("locale", locale);
        request.setAttribute("assistant", asst);
        
        ProxyLinePhoneDisplayBuilder p = new ProxyLinePhoneDisplayBuilder();
        String res = "";
        if(asst.isAvailable) {
          try {
            if(message) {
                String primaryServerIP = MAData.getLocalMAServerIP();         
                response.setHeader("Refresh","10; URL=http://"+primaryServerIP+"/ma/servlet/MAService?cmd=doPhoneDisplayUpdate"+"&uid="+uid);
            } 
            
              res = p.createMgrStatusPage(asst , message, dict);
          } catch (Exception e) { 
          trace.serviceDebugTrace("Exception in doPhoneDisplayUpdate ");  
          }
        }
        else
        {
        try {
            res = p.createOffLinePage(asst);
        }
        catch (Exception e) {
          trace.serviceDebugTrace("Exception while creating a Off Line page for an assistant");  
        }
      }
        try {
            out.println(res);
            out.flush();
            out.close();
        } catch(Exception ex) {
            trace.serviceDebugTrace(this+" problem in writing back... doPhoneDisplayUpdate ");
        }
        // Prevent caching of this page.
         response.setDateHeader("Expires", -1);
        trace.serviceDebugTrace(this+" doPhoneDisplayUpdate ");
      }
      catch( Exception e )
      {
        trace.serviceDebugTrace(this +" caught exception in doPhoneDisplayUpdate "+e.toString());
        e.printStackTrace();
      }
    }

    /**
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     * This is part of the user interface for the phone clients. The phone client
     * posts a message here after a select in the manager menu of the assistant.
     */
    public void doPhoneAsstMgrMenuSelect(HttpServletRequest request, HttpServletResponse response)    
            throws ServletException, IOException {
      PrintWriter out = response.getWriter();
      RequestDispatcher rd = null;
      String mgrId = request.getParameter("mid");
      String uid = request.getParameter("uid");
      Manager mgr = null;
      Hashtable defaultdict = new Hashtable();
      
      try {

        String locale = MAData.getDefaultLanguage(1);

        defaultdict = phoneDictReader.getDictionary(locale);
        
        mgr = (Manager)MAData.getUser(mgrId);
        if (mgr != null) {
            locale = mgr.getLanguage(1);
            if (!isSupportedLanguage(locale))
                locale = MAData.getDefaultLanguage(1);
        
            try {
              defaultdict = phoneDictReader.getDictionary(locale);
            } catch (Exception e) {
                out.println("Unable to open dictionary: "+e.getMessage());
                trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
                if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
            }
        }
        
      } catch(MADataException mde) {
          trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+mde.getMessage());
          this.doPhoneErrorPage(request,response, (String)defaultdict.get("lblSysFailureError"));
          return;         
      } catch(UserNotFoundException e) {
          trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException "+e.getMessage());
          this.doPhoneErrorPage(request,response, (String)defaultdict.get("lblWrongDeviceError"));
          return;
      } catch (Exception e) {
          out.println("Unable to open dictionary: "+e.getMessage());
          trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
          if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
      }
      
      String select = request.getParameter("select");

      String status = "";
      if ("filterOn".equalsIgnoreCase(select)) {
          boolean current = false;
          current = mgr.getFilterOn();
      try {
            mgr.setFilterOn(!current);
        mgr.updatePhoneDisplay();
        if (current) {
              status = (String)defaultdict.get("statusFilterOff");
        } else {
              status = (String)defaultdict.get("statusFilterOn");
          }
      } catch (MADataException dbe) {
        trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
      }
      } else if("filterMode".equalsIgnoreCase(select)) {
          int current;
          current = mgr.getFilterType();
          try {
              // 1 is the inclusive filter type, 2 the exclusive one
              if (current == 1) {
                  mgr.setFilterType(2);
                  status = (String)defaultdict.get("statusFilterEx");
              } else {
            mgr.setFilterType(1);
                 status = (String)defaultdict.get("statusFilterIn");
          }
        } catch (MADataException dbe) {
        trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
      }
    } else if ("DND".equalsIgnoreCase(select)) {
      boolean current = mgr.getDndOn();
          try {
              mgr.setDndOn(!current);
        mgr.updatePhoneDisplay();
              if (current) {
                  status = (String)defaultdict.get("lblDNDMessageOff");
          } else {
                  status = (String)defaultdict.get("lblDNDMessageOn");
      }
    } catch (Exception dbe) {
              trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
            }
    } else if ("DivAll".equalsIgnoreCase(select)) {
        boolean current = mgr.getSacOn();
          try {
              mgr.setSacOn(!current);
        mgr.updatePhoneDisplay();
              if (current) {
                  status = (String)defaultdict.get("lblDivertCallsOff");
          } else {
                  status = (String)defaultdict.get("lblDivertCallsOn");
        }
    } catch (Exception dbe) {
              trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
            }
      } else if ("SetDivTarget".equalsIgnoreCase(select)) {	
	      
		      request.setAttribute("dict",defaultdict);
		      request.setAttribute("mgr" , mgr); 
		      request.setAttribute("uid" , uid); 
		      rd  = request.getRequestDispatcher("/phone/setMgrDivertTarget.jsp");
		      if (rd == null) {
		        out.println((String)defaultdict.get("lblRDIsNull") + ": "+request.getRequestURI());
		          trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
		      } else {
		          rd.forward(request, response);
		      }	
		      return;	     
      } else {
          this.doPhoneErrorPage(request, response, 
                (String)defaultdict.get("lblNoMenuChoice"));
        }

      this.doPhoneAsstMgrMenu(request, response, status);
    }
    
    /**
     * Handles a select posted from the assistant settings menu of the phone.
     * @throws IOException
     * @throws ServletException
     */
    public void doPhoneAssistantMenuSelect(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
    	
    	PrintWriter out = response.getWriter();
        RequestDispatcher rd = null; 
       	Hashtable defaultdict = new Hashtable();
       	String asstId = request.getParameter("uid");
       	Assistant asst = null;
        
        try {
        	String locale = MAData.getDefaultLanguage(1);
        	defaultdict = phoneDictReader.getDictionary(locale);
        	
        	asst = (Assistant)MAData.getUser(asstId);
        	if (asst != null) {
        		locale = asst.getLanguage(1);
                if (!isSupportedLanguage(locale))
                    locale = MAData.getDefaultLanguage(1);
        
                try {
                  defaultdict = phoneDictReader.getDictionary(locale);
                } catch (Exception e) {
                    out.println("Unable to open dictionary: "+e.getMessage());
                    trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
                    if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
                }
        	}
        }
        catch(MADataException mde) {
        	 trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+mde.getMessage());
        	 this.doPhoneErrorPage(request, response, 
        	           (String)defaultdict.get("lblSysFailureError"));         
        }
        catch(UserNotFoundException e) {
        	 trace.errorTrace("doPhoneAssistantMenuSelect:UserNotFoundException "+e.getMessage());
        	 this.doPhoneErrorPage(request, response, 
        			 (String)defaultdict.get("lblWrongDeviceError"));
        }catch (Exception e) {
            out.println("Unable to open dictionary: "+e.getMessage());
            trace.errorTrace("doPhoneAssistantMenuSelect(): error getting default dictionary:"+e.getMessage());
            if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
        }
        
        String select = request.getParameter("select");

        String status = "";
        
        if("CallPlaneOverWrite".equalsIgnoreCase(select)) {
           try {
        	   
        	   if(asst != null) {
        	      if(asst.callPlaneOverWrite())
        	      {
        	         asst.setCallPlaneOverWrite(false);
        	         status = "Call Plane OverWrite is Disable";
        	      } else {
        	    	  asst.setCallPlaneOverWrite(true);
        	    	  status = "Call Plane OverWrite is Enable";
        	      }
        	    }
           } catch (MADataException dbe) {
              trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+dbe.getMessage());
              status = (String)defaultdict.get("lblErrorPrompt");
           } 
        } else if("SmartSorting".equalsIgnoreCase(select)){
           try {
        	   if(asst != null) {
        	     if(asst.isSortRequired())
        	     {
        	       asst.setSortRequired(false);
        	       status = "SmartSort is Disable";
        	     } else {
        	        asst.setSortRequired(true);
        	        status = "SmartSort is Enable";
        	     }
        	   }
           } catch (MADataException dbe) {
               trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+dbe.getMessage());
                status = (String)defaultdict.get("lblErrorPrompt");
           }
        }
        else if ("setDivertTarget".equalsIgnoreCase(select)) {
        	
        	  request.setAttribute("uid",asst.getUserID()); 
		      request.setAttribute("dict",defaultdict);
		      rd  = request.getRequestDispatcher("/phone/setAsstDivertTarget.jsp");
		      if (rd == null) {
		        out.println((String)defaultdict.get("lblRDIsNull") + ": "+request.getRequestURI());
		          trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
		      } else {
		          rd.forward(request, response);
		      }	
		      return;	     
		}
        else {
        	this.doPhoneErrorPage(request, response, 
                    (String)defaultdict.get("lblNoMenuChoice"));  
        	return;
        }
        
        this.doAsstSett(request, response, status);
    }

    public void doSetMgrDivertTarget( HttpServletRequest request,HttpServletResponse response)
            throws ServletException, IOException { 
        RequestDispatcher rd = null;
        PrintWriter out = response.getWriter();
        String userID = request.getParameter("mid");
        String uid = request.getParameter("uid");
        int divertTargetType = 1;
        String divertTarget = null;
        Manager manager = null;
        Hashtable defaultDict = new Hashtable();
        divertTarget = request.getParameter("MgrDivertDn");
        try {
            String locale = MAData.getDefaultLanguage(1);
            defaultDict = phoneDictReader.getDictionary (locale);
            manager = (Manager)MAData.getUser(userID);
            if (manager != null){
                locale = manager.getLanguage(1);
                if (!isSupportedLanguage(locale)) {
                    locale = MAData.getDefaultLanguage(1);
                }

                try
                {
                    defaultDict = phoneDictReader.getDictionary (locale);
                }
                catch (Exception e){
                    out.println ("Unable to open dictionary: " + e.getMessage());
                    trace.errorTrace ( "doSetMgrDivertTarget(): error getting default dictionary:" + e.getMessage());
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);      
                }

            }
        }
        catch (MADataException mde) {
            trace.errorTrace ( "doSetMgrDivertTarget:MADataException " + mde.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblSysFailureError"));
        }
        catch (UserNotFoundException e){
            trace.errorTrace ( "doSetMgrDivertTarget:UserNotFoundException " +e.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblWrongDeviceError"));
            
        }
        catch (Exception e){
                out.println ("Unable to open dictionary: " + e.getMessage());
                trace.errorTrace ( "doSetMgrDivertTarget(): error getting default dictionary:" + e.getMessage());
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( e);      
        }

        if (divertTarget == null) {
            trace.serviceDebugTrace(
                    "doSetMgrDivertTarget(): mgrDivtTarget is Null, " +
                    "please re-enter the target");
                request.setAttribute("mgr", manager);
                request.setAttribute("dict", defaultDict);
                request.setAttribute("uid", uid);
                rd = request.getRequestDispatcher("/phone/setMgrDivertTarget.jsp");
                if (rd == null) {
                    trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
                }else 
                    rd.forward(request, response);
               return;
        }else  {
            trace.serviceDebugTrace("doSetMgrDivertTarget(): mgrDivtTarget="+divertTarget);
        }

        // Load the current filters for the manager
        FilterList inclusiveFilterList = manager.getInclusiveFilterList();
        String[] inclusiveFilters = new String[inclusiveFilterList.size()];
        inclusiveFilterList.copyInto(inclusiveFilters);

        FilterList exclusiveFilterList = manager.getExclusiveFilterList();
        String[] exclusiveFilters = new String[exclusiveFilterList.size()];
        exclusiveFilterList.copyInto(exclusiveFilters);

        try {
            if (divertTarget != null) {
                manager.updateManagerConfigInfo(userID,
                        manager.getDefaultAssistantUserID(),
                        divertTargetType,
                        divertTarget,
                        inclusiveFilters,
                        exclusiveFilters);
                doPhoneDisplayUpdate(request, response, false);  
            }
        } catch (MADataException de) {
                trace.errorTrace( "doSetMgrDivertTarget(): Unable to update user data");
                doErrorPage(request, response, "systemFailureError");
        }
    }
    
    public void doSetAsstDivertTarget( HttpServletRequest request, 
            HttpServletResponse response)
        throws ServletException, IOException { 
        
        RequestDispatcher rd = null;
        PrintWriter out = response.getWriter();
        String userID = request.getParameter("uid");
        Assistant asst = null;
        Hashtable defaultDict = new Hashtable();
        try{
            String locale = MAData.getDefaultLanguage(1);
            defaultDict = phoneDictReader.getDictionary (locale);
            asst = (Assistant)MAData.getUser(userID);
            if (asst != null){
                locale = asst.getLanguage(1);
                if (!isSupportedLanguage(locale)) {
                    locale = MAData.getDefaultLanguage(1);
                }

                try
                {
                    defaultDict = phoneDictReader.getDictionary (locale);
                }
                catch (Exception e){
                    out.println ("Unable to open dictionary: " + e.getMessage());
                    trace.errorTrace ( "doSetAsstDivertTarget(): error getting default dictionary:" + e.getMessage());
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);      
                }

            }
        }
        catch (MADataException mde) {
            trace.errorTrace ( "doSetAsstDivertTarget:MADataException " + mde.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblSysFailureError"));
        }
        catch (UserNotFoundException e){
            trace.errorTrace ( "doSetAsstDivertTarget:UserNotFoundException " +e.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblWrongDeviceError"));
            
        }
        catch (Exception e){
                out.println ("Unable to open dictionary: " + e.getMessage());
                trace.errorTrace ( "doSetAsstDivertTarget(): error getting default dictionary:" + e.getMessage());
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( e);      
        }

        String divertTarget = null;
        int divertTargetType = 1;
        
        divertTarget = request.getParameter("AsstDivertDn");
                
        if (divertTarget != null) {
            trace.serviceDebugTrace("doSetAsstDivertTarget(): AsstDivertDn="+divertTarget);
            if (asst != null && divertTarget != null){
                try {
                    asst.handleImmDivSettings(divertTarget, divertTargetType);
                    doPhoneDisplayUpdate(request, response, false);
                }
                catch (Exception e){
                    
                }
            }    
        }
        else {
            trace.serviceDebugTrace("doSetAsstDivertTarget(): no divert Target is specified");
            
        }
        request.setAttribute("uid", asst.getUserID());
        request.setAttribute("dict",defaultDict);
        rd = request.getRequestDispatcher("/phone/setAsstDivertTarget.jsp");
        if (rd == null) {
            trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
        }else 
            rd.forward(request, response);
    } // end doSetAsstDivertTarget()
    
    public static LDAPSearch getLDAPSearchHandle()
    {
        return _ldapSearchHandle;
    }

    /**
     * Creates an encrypted string from the
     * parameter originalString and returns the encrypted string
     * 
     * @param  originalString String to be encrypted
     * @return encrypted String
     */
      private String encrypt(String originalString) 
	{        
		String encryptedString = "";
                byte[] originalStringBytes = originalString.getBytes();
                byte[] encryptionKeyBytes = encryptionKey.getBytes();
                int encryptedByte;
                int loByte;
                int hiByte;
                int i,j=0;
                int len = originalStringBytes.length;
                
                try
                {	
                    int encryptionKeyLength = encryptionKeyBytes.length;
                    for(i = 0; i < len ; i++)
                    {               
			j = (i % encryptionKeyLength);	
			encryptedByte = (originalStringBytes[i] ^ encryptionKeyBytes[j]);								
			hiByte = (encryptedByte >> 4);			
			loByte = (encryptedByte & 0x0F);			
			encryptedString += Integer.toHexString(hiByte);							
			encryptedString += Integer.toHexString(loByte);				
                    }             
                }
                catch(Throwable t)
                {
                    initTracePrintln(t); 
                    if( trace!=null && trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( t);  
                }
		return encryptedString;
	}

    /**
     * Authenticates the user using password
     * 
     * @param  username String: The user's username
     * @param  password String: The user's plaintext password
     * @return true if authentication succeeded
     *         false if authentication failed
     * 
     * @exception MADirException
     */
    public boolean authenticateWithPassword(String username, String password) throws MADirException {
        String userLabel = "[User:" + username + "] ";
        boolean userAuthenticated = false;
        //return false if the password is null or the empty string
        try {
            if (password == null || password.equals("")) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(userLabel + "Password is null, failing authentication");  
                return userAuthenticated;
            }
            String encryptedPassword = this.encrypt(password);
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if (maDataInterface != null) {
                if (maDataInterface.AuthenticateUserWithPassword(username, encryptedPassword)) {
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(userLabel + "User authenticated with password");  
                    userAuthenticated = true;
                }
                else if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(userLabel + "User failed password authentication");   
                }
            else {
                trace.errorTrace(userLabel + "Error: MADataInterface is null");
                userAuthenticated = false;             
            }
        }
        //rethrow MADirExceptions, handle everything else
        catch (MADirException mde) {
            throw mde;
        }
        catch(Exception e) {
            trace.errorTrace(userLabel + "Exception in user password authentication " + e);
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( e);
        }
        return userAuthenticated;
    }
    
    /**
     * Authenticates the user using pin
     * 
     * @param  username String: The user's username
     * @param  pin String: The user's plaintext pin
     * @return true if authentication succeeded
     *         false if authentication failed
     * 
     * @exception MADirException
     */
    public boolean authenticateWithPin(String username, String pin)throws MADirException {
        boolean userAuthenticated = false;
                
        try {                
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if( maDataInterface == null) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "maDataInterface IS NULL");
            }
            else {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "maDataInterface IS VALID");
            }
            String encryptedPin = this.encrypt(pin);

            if (maDataInterface.AuthenticateUserWithPin(username, encryptedPin)) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "User "+ username+" authenticated with pin");
                userAuthenticated = true;
            }
            else if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "User "+ username+" failed pin authentication");            
        }
        //rethrow MADirExceptions, handle everything else
        catch (MADirException mde) {
            throw mde;
        }
        catch(Exception e) {
            trace.errorTrace( "Exception in user pin authentication "+e);
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( e);
        }
        return userAuthenticated;
    }

    

    /**
     * ListeningThread for MAServiceImpl:  listens for client connections and creates connections to them
     */
     static final class ListeningThread
         extends Thread
    {
         final AutoResetCondition  wakeCondition;
        boolean           running;
        boolean           suspended;
        private final MAServiceImpl service;
        
        ListeningThread(
            MAServiceImpl service)
            throws Exception
        {
            this.service = service;
            this.wakeCondition = new AutoResetCondition();

            running = true;
            suspended = false;
            setName(this.toString());

            try {
                service.servsock = new ServerSocket(MAData.getPort());
            }
            catch (Exception e) {
                 trace.errorTrace(this + " Exception while creating ServerSocket " + e );
                 if( trace.serviceDebugTraceEnabled())
                     trace.serviceDebugTrace( e);
                MAServiceImpl.sendAlarm("IPMANotStarted", "Listening thread: Could not open port" + MAData.getPort());
                throw e;
            }
        }
        
        /**
        * toString
        */
        public String toString ()
        {
            return (service + " ListeningThread");
        } // toString
        
        /**
        * run()
        */
        public void run ()
        {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this + " starting up");
        while(running) {
            try {
                service.sock = service.servsock.accept();
                
                if (service.maThreadGroup != null) {
                   Thread[] threadList = new Thread[NUM_EVENT_THREADS];
                   service.maThreadGroup.enumerate(threadList);
                   EventThread eventThread = (EventThread)threadList[COUNTER_EVENT_THREADS];
                   COUNTER_EVENT_THREADS=(++COUNTER_EVENT_THREADS)%NUM_EVENT_THREADS;
                   service.eventQueue = eventThread.getQueue();
                   //create the new connection
                   connManager.createConnection(service.sock, service.eventQueue,service);
                }
            }
            catch (IOException e) {
              trace.errorTrace(
                "MAServiceImpl: ListeningThread run()::IOException while creating streams to socket to read the LoginRequest- "+e);
              if( trace.serviceDebugTraceEnabled())
                  trace.serviceDebugTrace( e);
            }
        } // while
        } // run()

        /** 
         * shutdown
         */
        void shutdown ()
        {
            if (running) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this + " shutting down");
                running = false;
                wakeCondition.set();
                try {
                    service.servsock.close();
                }
                catch (IOException e){
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);                    
                }

                if (!(this.equals(Thread.currentThread()))) {
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this + " waiting for exit");

                    try {
                        join();
                    }
                    catch (InterruptedException e){
                        
                    }
                }
            }
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this + " finished shutting down");
        }
    } // ListeningThread

    
    
    
    // Inner class to periodically update counter variables in PerfMon
    static final class PerfMonUpdateThread
        extends Thread
    {
        private PerfMon _perfmonHandle;
        private final int ONE_SECOND = 1000;
        private final MAServiceImpl service;
        
        PerfMonUpdateThread(
            MAServiceImpl service)
        {
            this.service = service;
            _perfmonHandle = new PerfMon(0L);
        }
        
        /**
        * toString
        */
        public String toString ()
        {
            return (service + " PerfMonUpdateThread");
        } // toString
        
        /**
        * run()
        */
        public void run () 
        {	    
            while(true) {
                try {
                    _perfmonUpdateThread.sleep(ONE_SECOND);
                    // counter ids: current sessions, active assistants, active managers, open lines
                    _perfmonHandle.setIntValueOfCounter(201, numOfCurrentSessions);
                    _perfmonHandle.setIntValueOfCounter(202, numOfActiveAssistants);
                    _perfmonHandle.setIntValueOfCounter(203, numOfManagersActive);
                    _perfmonHandle.setIntValueOfCounter(204,numOfLinesOpen);
                }
                catch (InterruptedException iE) {
                    // No code specified
                }
            } // end of while(true)
        } // end of run method
    } // end of PerfMonUpdateThread
    
    public static TraceModuleImpl getTraceModule() {
        return trace;
    }

    public static int getServerState() {
        return serverState;
    }

    public static String getServerStateString() {
        switch (serverState) {
            case SERVER_STATE_UNINIT:
                return "Uninit";
            case SERVER_STATE_INIT:
                return "Init";
            case SERVER_STATE_INIT_FAILED:
                return "InitFailed";
            case SERVER_STATE_ACTIVE:
                return "Active";
            case SERVER_STATE_STANDBY:
                return "Standby";
            case SERVER_STATE_DOWN:
                return "Down";
            default:
                return "Unknown";
        }
    }

    public static void setServerState(int s) {
        serverState = s;
        if( trace!=null && trace.serviceDebugTraceEnabled() )
            trace.serviceDebugTrace( "Server State="+serverState);
    }

    public int getPeerServerState() throws PeerStateReadFailureException {
        int peerState = SERVER_STATE_UNKNOWN;
        if (MAData.PeerServerExists()) {
             try {
                Socket s = TimedSocket.getSocket(MAData.getPeerMAServerIP(), 80, 2500);
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        s.getInputStream()));
                PrintWriter pout = new PrintWriter(s.getOutputStream());
                pout.print("POST /ma/servlet/MAService?cmd=doServerStatus HTTP/1.0\r\n");
                pout.print("Content-type: text/html\r\n");
                pout.print("Content-length: 0\r\n\r\n");
                pout.flush();
                String inline;
                while ((inline = in.readLine()) != null) {
                    try {
                        peerState = Integer.parseInt(inline, 10);
                    } catch (NumberFormatException nfe) {
                    }
                }
                in.close();

                if (peerState == SERVER_STATE_UNKNOWN) {
                    this.trace.serviceDebugTrace(" Peer Server state is unknown, let's start retry..");
                    throw new Exception();
                }
                else {
                    if( trace!=null && trace.serviceDebugTraceEnabled() )
                        trace.serviceDebugTrace(" getPeerServerState _ got Peer State ");
                }
            } catch (Exception e) {
                // The state couldn't be read, the peer server is unreachable
                if( trace!=null && trace.serviceDebugTraceEnabled() )
                    trace.serviceDebugTrace(" Peer server is unreachable/down");
                // Throw an exception to start retry
                throw new PeerStateReadFailureException();
            }
        }
        return peerState;
    }

    public static CTIProvider getCTIProvider() 
    {
        return ctiProvider;
    }

    public static RoutingEndpoint getRoutingEndpoint()
    {
        return routingEndpoint;
    }

    public static void sendAlarm(String signal)
    {
        try {
            _alarms.sendAlarm(signal, null);
        } catch (Exception ale) {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( "MAServiceImpl: Unable to initialize alarms");
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( ale);
        }
    }

    public static void sendAlarm(String signal, String reason)
    {
        Hashtable alarmData = new Hashtable();
        alarmData.put("Reason", reason);
        try {
            _alarms.sendAlarm(signal, alarmData);
        } catch (Exception ale) {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( "MAServiceImpl: Unable to initialize alarms");
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( ale);
        }
    }

    /**
     *  Returns the Configuration Trace Module
     */
    public static ChangeLogTraceModuleImpl getConfigTrace() {
        return dataChangeTrace;
    }

    /**
     *  Returns the init Trace Module, creating it on first use
     */
    public static TraceModuleImpl getInitTrace() {
        if (initTrace == null) {
            initTrace = new TraceModuleImpl ("c:\\program files\\acme\\trace", "MA", "initTrace", 2, 10000);
        }
        return initTrace;
    }

    public static void initTracePrintln(String initString) {
        if (initTrace != null) {
            initTrace.initTrace(initString);
        }
    }

    public static void initTracePrintln(Throwable t) {
        if (initTrace != null) {
            initTrace.initTrace(t);
        }
    }

    public static void goDown() {
        monitorThread.goDown();
    }

    /*
     * Runs a server's failover role: it manages two trace modules (the service trace and the data
     * change log) and a monitor thread that decides when this server goes init, active or standby. The
     * service trace module gets its log-file writer from the static helpers, and the change log module
     * gets one too. MonitorThread polls the local state and, unless the local state is uninit, the
     * peer state, then feeds both into executeStateMachine. The static trace field is shared by every
     * piece: initializeService creates it and uninitializeService nulls it. dataChangeTrace must be
     * assigned before the change log helpers run, and shutdown stops the loop by clearing running and
     * waking the thread.
     */

    /**
     * addServiceTraceWriter() adds a LogFile TraceWriter to the TraceWriterManager
     */
    public static void addServiceTraceWriter () {
        CMLogFileTraceWriter logFileTraceWriter =
                null;
        try {
            // Uses MAData's trace directory, extension and rotation limits (files, lines,
            // minutes), with "_Service" added to the base name so these logs go to their own file
            // set.
            logFileTraceWriter = new CMLogFileTraceWriter (MAData.getTraceFilePath(),
                    null, MAData.getTraceFileName() + "_Service", MAData.getTraceFileExtension(),
                    MAData.getTraceNumFiles(), MAData.getTraceNumLines(), MAData.getTraceNumMinutes(), true);

            // Reached only if the constructor succeeded; on IOException no writer is attached and
            // the failure is only printed. trace must already be non-null.
            trace.getTraceWriterManager().addTraceWriter (logFileTraceWriter);
        } catch (IOException e) {
            System.err.println("MAServiceImpl: couldn't create LogFileOutputStream: " + e);
        }
    }

    /**
     * addChangeLogTraceWriter() adds a LogFile TraceWriter to the TraceWriterManager
     * to store the dataChange log
     */
    public static void addChangeLogTraceWriter () {
        CMLogFileTraceWriter logFileTraceWriter =
                null;
        try {
            logFileTraceWriter = new CMLogFileTraceWriter (MAData.getTraceFilePath(),
                    null, MAData.getTraceFileName() + "_ChangeLog", MAData.getTraceFileExtension(),
                    MAData.getTraceNumFiles(), MAData.getTraceNumLines(), MAData.getTraceNumMinutes(), true);
            // The header is set before the writer is attached, so the column layout is fixed
            // before any change row can be written through it.
            logFileTraceWriter.setHeader("FORMAT : LineNumber: TimeStamp,for Manager/Assistant,for Userid,by Manager/Assistant,by Userid,Parameter Name,Old Value,New Value  ");

            // Requires dataChangeTrace to be non-null when this runs.
            dataChangeTrace.getTraceWriterManager().addTraceWriter (logFileTraceWriter);
        } catch (IOException e) {
            System.err.println("MAServiceImpl: couldn't create LogFileOutputStream: " + e);
        }
    }

    /**
     * removeAllServiceTraceWriters() removes/closes all active TraceWriters of the service trace module
     */
    public static void removeAllServiceTraceWriters () {
        // The array is fetched once and then walked. Each writer is closed before it is detached,
        // so none is left open after removal. An empty array does nothing.
        TraceWriter[] traceWriters =
                trace.getTraceWriterManager().getTraceWriters();
        for (int i=0; i < traceWriters.length; i++) {
            traceWriters[i].close();
            trace.getTraceWriterManager().removeTraceWriter (traceWriters[i]);
        }
    }

    /**
     * removeAllChangeLogTraceWriters() removes/closes all active TraceWriters of the change log trace module
     */
    public static void removeAllChangeLogTraceWriters () {
        // Same close-then-remove walk as removeAllServiceTraceWriters, applied to the change log
        // module.
        TraceWriter[] traceWriters =
                dataChangeTrace.getTraceWriterManager().getTraceWriters();
        for (int i=0; i < traceWriters.length; i++) {
            traceWriters[i].close();
            dataChangeTrace.getTraceWriterManager().removeTraceWriter (traceWriters[i]);
        }
    }

    /*
     * Runs a servlet-hosted service through a numeric server state that a nested monitor thread moves
     * with goInit, goActive, goStandby, goDown and goUninit. Each of these acts only when
     * serverStateToken.take() returns true, and it calls reset() when it is done. Activation builds
     * the CTIProvider, two pools of ten EventThreads (each thread fed by its own BlockingQueue), the
     * LDAP search handle, a routing endpoint, a connection manager and several helper threads, then
     * sets state 4. Deactivation undoes these in roughly reverse order. Most handles are static fields
     * shared by every instance; each is null until activation and is set back to null when it is
     * released.
     */

    /**
     * Main Service Thread
     * Polls the local and peer server states and drives the server state machine.
     * Server state codes: 0 unknown, 1 uninit, 2 init, 3 init failed, 4 active,
     * 5 standby, 6 down.
     */
    static final class MonitorThread extends Thread {

        /**
         * 10 000 ms, the normal gap between polls.
         */
        final int DEFAULT_SERVER_POLL_INTERVAL = 1000 * 10;
        /**
         * 60 000 ms, one minute.
         */
        final int DEFAULT_INIT_FAILED_POLL_INTERVAL = 1000 * 60;
        /**
         * Number of consecutive failed peer reads after which the peer is treated as state 6.
         */
        final int MAX_ATTEMPTS = 3;

        /**
         * Serves as the interruptible sleep between polls and for the backup's extra wait in Init;
         * shutdown sets it so a wait ends at once.
         */
        final AutoResettingCondition wakeCondition =
                new AutoResettingCondition (); 
        /**
         * This is only reset to the default when a peer read fails.
         * Set by each transition: 1000 after a successful init, 60000 after a failed init or
         * activation, 10000 after goUninit or goDown, and half the desktop heartbeat after
         * goActive or goStandby (a heartbeat of 30000 gives 15000).
         */
        long pollInterval = DEFAULT_SERVER_POLL_INTERVAL; 
        /**
         * Reset to zero whenever a transition does its work; the failure paths of goInit and
         * goActive leave it unchanged.
         */
        int failedAttempts = 0;  
        /**
         * Cleared by shutdown, which ends the loop after the current pass.
         */
        boolean running = true;  
        boolean suspended = false;  
        /**
         * Counts consecutive failed peer reads. It is reset by a successful read and when the
         * threshold is reached.
         */
        int getPeerStateFailedAttempts = 0;

        /**
         * Outer servlet whose instance fields (thread groups, eventQueue, heartbeat and listening
         * threads) the transitions fill and clear.
         */
        private final MAServiceImpl service;

        public MonitorThread (final MAServiceImpl service) {
            this.service = service;
            // The thread name becomes the service's string form plus " MonitorThread".
            setName (toString());
        }

        public String toString () {
            return service + " MonitorThread";
        }

        @SuppressWarnings("SleepWhileInLoop")
        public void run() {
            // All state locals start at 0, so a nonzero state on the first poll counts as a change
            // and is logged.
            int peerServerState = SERVER_STATE_UNKNOWN; 
            int localServerState = SERVER_STATE_UNKNOWN;
            int oldPeerServerState = SERVER_STATE_UNKNOWN;  
            int oldLocalServerState = SERVER_STATE_UNKNOWN;
            initTracePrintln (this + " starting up");

            try {
                while (running) {
                    // The previous values are saved before new ones are read, so
                    // printStateChangeMessage can detect a transition.
                    oldPeerServerState = peerServerState;
                    oldLocalServerState = localServerState;
                    localServerState =
                            MAServiceImpl.getServerState();
                    // While the local state is uninit the peer is not queried, and its state is
                    // taken as 0.
                    if (localServerState == SERVER_STATE_UNINIT) {
                        peerServerState = SERVER_STATE_UNKNOWN;
                        executeStateMachine (localServerState, peerServerState);
                    } else {
                        try {
                            peerServerState = service.getPeerServerState();
                            // Resetting here means only back-to-back failures count toward
                            // MAX_ATTEMPTS.
                            getPeerStateFailedAttempts = 0;
                            executeStateMachine (localServerState, peerServerState);
                        } catch (PeerStateReadFailureException e) {
                            // cannot contact peer
                            getPeerStateFailedAttempts++;
                            pollInterval = DEFAULT_SERVER_POLL_INTERVAL;
                            // Example: the 1st and 2nd failed reads only count, and
                            // peerServerState keeps its old value, so no state change is logged.
                            // On the 3rd, the peer is treated as 6 and the state machine runs; the
                            // count restarts, so it takes three more failures to do this again.
                            if (getPeerStateFailedAttempts >= MAX_ATTEMPTS) {
                                peerServerState = SERVER_STATE_DOWN;
                                getPeerStateFailedAttempts = 0;
                                executeStateMachine (localServerState, peerServerState);
                            }
                        }
                    }

                    printStateChangeMessage (localServerState, peerServerState,
                            oldLocalServerState, oldPeerServerState);

                    // Sleep pollInterval ms, or for as
                    // long as wakeCondition.waitTrue()
                    // returns immediately (because the
                    // condition is set).
                    try {
                        // Waits up to pollInterval ms and returns early if the condition is set.
                        // An exception is only logged, and the loop continues.
                        wakeCondition.waitTrue (pollInterval);
                    } catch (Exception me) {
                        initTracePrintln (this + " sleep interrupted" + me);
                    }
                }
            } finally {
                // The exit is logged whether the loop ended normally or an unchecked exception
                // escaped it.
                initTracePrintln (this + " exiting");
            }
        }

        void printStateChangeMessage (int localServerState, int peerServerState, int oldLocalServerState, int oldPeerServerState) {
            try {                
                // Logs only when either state differs from the previous poll. Any exception from
                // tracing is swallowed so that logging cannot stop the monitor loop.
                if (trace != null && trace.serviceDebugTraceEnabled() && ((oldPeerServerState != peerServerState)
                        || (oldLocalServerState != localServerState))) {
                    trace.serviceDebugTrace(this + " Local Server(" +
                            localServerState + ")  Peer Server(" + peerServerState + ")");
                }
            } catch (Exception ignore) { }
        }

        @SuppressWarnings({"SleepWhileHoldingLock", "SleepWhileInLoop"})
        void executeStateMachine (int localServerState, int peerServerState) {
            try {
                // Dispatches on the local state code first, then on the peer code. Peer codes
                // outside 0..6 are logged as errors and cause no transition.
                if (localServerState == SERVER_STATE_UNINIT) {
                    // Local Server is in Uninit State
                    goInit();
                }
                else if (localServerState == SERVER_STATE_INIT) {
                    // Local Server is in Init State
                    if(!MAData.IsPrimaryServer()){
                        // The backup waits up to 20 s (2 × 10 000 ms) before acting in Init,
                        // giving the primary the chance to go active first. It then decides using
                        // the peer state read before the wait.
                        try {
                            if (trace != null && trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(this + " bkup is watiting for state transition in Init state");
                            }
                            wakeCondition.waitTrue(DEFAULT_SERVER_POLL_INTERVAL*2);
                        } catch (Exception me) {
                            initTracePrintln(this + " bkup's sleep is interrupted in Init state "+me);
                        }
                    }
                    

                    // When both are in Init, the primary/backup role breaks the tie: the primary
                    // goes active and the backup goes standby.
                    if (peerServerState == SERVER_STATE_INIT) {
                        // Peer is also in Init State
                        if (MAData.IsPrimaryServer()) {
                            goActive();
                        }
                        else {
                            goStandby();
                        }     
                    }
                    else {
                        // Peer active (4) makes this server standby, and peer standby (5) only
                        // waits. Peer down, init failed, unknown or uninit (6, 3, 0, 1) make
                        // this server go active.
                        if (peerServerState == SERVER_STATE_ACTIVE) { // peer is active
                            goStandby();
                        }
                        else if (peerServerState == SERVER_STATE_STANDBY){
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                        }
                        else if (peerServerState == SERVER_STATE_DOWN) {
                            goActive();
                        }
                        else if (peerServerState == SERVER_STATE_INIT_FAILED) {
                            goActive();
                        }
                        else if (peerServerState == SERVER_STATE_UNKNOWN) { // peer state not known
                            goActive();
                        }
                        else if (peerServerState == SERVER_STATE_UNINIT) {
                            goActive();
                        }
                        else { // peer in invalid state
                            trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                        }
                    }
                }
                else if (localServerState == SERVER_STATE_ACTIVE) {
                    // Local Server is in Active State
                    if (peerServerState == SERVER_STATE_INIT) {
                        // Peer in Init: this server stays active and leaves the peer to go
                        // standby.
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go standy");
                    }
                    else if (peerServerState == SERVER_STATE_ACTIVE) { // peer is active too
                        // Both active: the primary holds and the backup steps down, so the pair
                        // settles on the primary as the active server.
                        if (MAData.IsPrimaryServer()) {                            
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(this + " Wait for the peer (backup) server to go standby");
                        }
                        else
                            goStandby(); // backup becomes standby when primary is active
                    }
                    else if (peerServerState == SERVER_STATE_STANDBY || peerServerState == SERVER_STATE_INIT_FAILED || peerServerState == SERVER_STATE_DOWN
                            || peerServerState == SERVER_STATE_UNKNOWN || peerServerState == SERVER_STATE_UNINIT) {
                        // nothing to do here
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == SERVER_STATE_STANDBY) {
                    // From standby this server goes active whenever the peer is
                    // neither active nor also standby.
                    if (peerServerState == SERVER_STATE_INIT || peerServerState == SERVER_STATE_INIT_FAILED || peerServerState == SERVER_STATE_DOWN ||
                            peerServerState == SERVER_STATE_UNKNOWN || peerServerState == SERVER_STATE_UNINIT) {
                        goActive();
                    }
                    else if (peerServerState == SERVER_STATE_ACTIVE) {
                        // nothing to do here
                    }
                    else if (peerServerState == SERVER_STATE_STANDBY){
                        // Both standby: only the primary goes active, and the backup waits.
                        if (MAData.IsPrimaryServer())
                            goActive();
                        else if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer (primary) server to go active");
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == SERVER_STATE_DOWN) {
                    // From down: if the peer is in Init or standby, this server waits; if
                    // the peer is active, it goes standby; in every other valid case, since no
                    // peer is active, it goes active.
                    if (peerServerState == SERVER_STATE_INIT || peerServerState == SERVER_STATE_STANDBY) {
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                    }
                    else if (peerServerState == SERVER_STATE_ACTIVE) {
                        goStandby();
                    }
                    else if (peerServerState == SERVER_STATE_INIT_FAILED || peerServerState == SERVER_STATE_DOWN || peerServerState == SERVER_STATE_UNKNOWN
                            || peerServerState == SERVER_STATE_UNINIT) {
                        goActive();
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == SERVER_STATE_INIT_FAILED) { // we are init failed
                    // Init failed never changes state here, even when the peer is reported as 6; it
                    // only logs while the peer is in Init or standby.
                    if (peerServerState == SERVER_STATE_INIT || peerServerState == SERVER_STATE_STANDBY) {
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                    }
                    else if (peerServerState == SERVER_STATE_ACTIVE || peerServerState == SERVER_STATE_INIT_FAILED || peerServerState == SERVER_STATE_DOWN 
                            || peerServerState == SERVER_STATE_UNKNOWN || peerServerState == SERVER_STATE_UNINIT) {
                        // nothing to do here
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else {
                    // Local codes outside 1..6 (including 0) are only logged.
                    trace.errorTrace(this + " local server state invalid = " + localServerState);
                }
            }
            catch (NotConfiguredException nce) {
                // A missing configuration is final: the state is set to 3 and this thread's own
                // loop is stopped. Because this runs on the monitor thread itself, shutdown skips
                // the join.
                initTracePrintln(this + " Exception:" + nce.getMessage());
                setServerState(SERVER_STATE_INIT_FAILED);
                // Start Shutdown of this server
                shutdown();
            }
            catch (InitFailedException ie) {
                // Only logged; the loop keeps polling, and the next pass runs the state machine
                // again.
                initTracePrintln(this + " Exception:" + ie.getMessage());
            }

        }

        /**
         * The running check means a second call does nothing but write the final log line.
         */
        public void shutdown () {
            if (running) {
                initTracePrintln (this + " shutting down");
                running = false;
                // Wakes the waiting thread so it sees running == false without sitting out the
                // rest of the poll interval.
                wakeCondition.set();
                // The join happens only when the caller is another thread; a thread joining itself
                // would block forever.
                if (!equals (Thread.currentThread())) {
                    initTracePrintln (this + " waiting for exit");
                    try { join(); } catch (InterruptedException ignore) { }
                }
            }
            initTracePrintln (this + " finished shutting down");
        }


        /**
         *  initializeService() - initialize the trace module, MAData and the trace writers.
         *  After its called, the service should be able to process requests.
         *  @throws InitFailedException
         *  @throws NotConfiguredException
         */
        private void initializeService()
                throws InitFailedException, NotConfiguredException {
            initTracePrintln ("Initializing MAService...");
            try {
                System.out.close();
                System.err.close();
                
                // An existing trace module is reused; a new one is created only after
                // uninitializeService has nulled it.
                if (trace == null) {
                    trace = new TraceModuleImpl();
                }
                // MAData is initialized before the writers are added, because their paths, names
                // and limits come from MAData's getters.
                MAData.initialize();
                
                if (MAData.serviceTraceEnabled()) {
                    addServiceTraceWriter();
                }
                if (MAData.changeLogEnabled()) {
                    addChangeLogTraceWriter();
                }
                // The data interface gets the trace module before the reference is fetched below.
                MAData.initializeMADataInterface(trace);
                MAData.setTraceModule (trace);
                // attempt to get interface reference
                MAData_Interface maI = MAData.getMADataInterface(); 
                // The init-in-progress flag is set only if an interface reference was obtained.
                if(maI != null){
                    MAData_Interface.setInitInProgress(true);
                }

                // Only the exact, case-sensitive value "Debug" enables all three debug categories.
                // Any other value, including null, disables them, because the literal is on the
                // left of equals.
                boolean debugTraceEnabled =
                        "Debug".equals (MAData.getTraceLevel());
                trace.setServiceDebugTrace (debugTraceEnabled);
                trace.setDataDebugTrace (debugTraceEnabled);
                trace.setMiscDebugTrace (debugTraceEnabled);

                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace (
                            "MAServiceImpl.initializeService(): version="
                            + service.versionString);
                }
                // set server state to INIT
                setServerState (SERVER_STATE_INIT);
            } catch (NotConfiguredException nce) {
                // A NotConfiguredException is logged, cleaned up and rethrown unchanged, so
                // executeStateMachine can tell it apart.
                initTracePrintln ("MAServiceImpl:initializeService() - Exception: "
                        + nce.getMessage());
                uninitializeService();
                throw nce;
            } catch (Exception e) {
                // Any other failure is logged, cleaned up and replaced by an InitFailedException.
                // The original exception is kept only in the trace.
                initTracePrintln ("MAServiceImpl:initializeService() - Exception: "
                        + e.getMessage());
                initTracePrintln (e);
                uninitializeService();
                throw new InitFailedException ("Service failed to initialize");
            }
        }

        /**
         * uninitializeService() - shutdown ServiceResources and MaData
         * After its called, the service should not be processing any requests
         **/
        private void uninitializeService() {
            initTracePrintln ("Uninitializing MAService...");

            //un-intialize MADataInterface
            MAData.uninitializeMADataInterface();
            // Closes every writer of the service trace module before the module itself is dropped.
            TraceWriterManager traceWriterMgr = trace.getTraceWriterManager();
            if (traceWriterMgr != null) {
                TraceWriter[] traceWriter = traceWriterMgr.getTraceWriters();
                if (traceWriter != null) {
                    for(int i=0;i<traceWriter.length;i++){
                        traceWriter[i].close();
                    }
                }
            }
            // Nulling trace makes the next initializeService build a fresh module.
            trace = null;
            // After MAData is torn down, the state goes back to 1, so the monitor's next poll
            // takes the uninit path.
            MAData.uninitialize();
            // set server state back to UNINIT
            setServerState (SERVER_STATE_UNINIT);
        }


        /**
         * Builds resources in dependency order: the routing endpoint needs a CTI pool queue, and
         * the heartbeat thread needs connManager. Most helper threads start inside their own try
         * blocks, so a failure there is traced and activation continues. A failure of the
         * listening thread, or any other exception escaping the steps, reaches the outer catch.
         * That catch sets state 6, runs deactivateService to release whatever was already built,
         * and throws InitFailedException.
         */
        private void activateService() throws InitFailedException {

            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("MAServiceImpl:activateService()");
            }

            try {

                // Created first, from the primary and backup CTI manager addresses and the
                // configured credentials. If this throws, no thread has been started yet.
                ctiProvider = new CTIProvider(
                        MAData.getPrimaryCTIManagerIP(),
                        MAData.getBackupCTIManagerIP(),
                        MAData.ctiUserName, // config data variable
                        MAData.ctiPassword
                );

                // create a thread group for the cti operation threads
                service.ctiThreadGroup = new ThreadGroup("ctithreads");
                // 10 equals Thread.MAX_PRIORITY, so this cap places no limit on the priority of
                // threads in the group.
                service.ctiThreadGroup
                        .setMaxPriority(Thread.MAX_PRIORITY);
                // Each of the ten threads gets its own fresh BlockingQueue. eventQueue keeps only
                // the last one, which is why a thread's queue is fetched again further down.
                for (int i = 0; i < NUM_CTIOPERATION_THREADS; i++) {
                    String threadName = "CTIOperationThread" + i;
                    service.eventQueue = new BlockingQueue();
                    EventThread eventThread = new EventThread(threadName,
                            service.ctiThreadGroup, service.eventQueue);
                    eventThread.start();
                }
                // Registers the CTI pool with MAData along with its size, 10, and
                // COUNTER_CTIOPERATION_THREADS.
                MAData.setCTIOperationThreadGroup(service.ctiThreadGroup,
                        NUM_CTIOPERATION_THREADS,
                        COUNTER_CTIOPERATION_THREADS);
                // create connection to get data from ldap
                _ldapSearchHandle = new LDAPSearch();

                // create routing endpoint
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace("CTIProvider"
                            + ": creating routing endpoint: device name="
                            + MAData.getRoutePointDeviceName()
                    );
                }

                // Built from the route point device name after the CTI pool exists, because the
                // next step gives it one of that pool's queues.
                routingEndpoint = new RoutingEndpoint(
                        MAData.getRoutePointDeviceName()
                );

                // hand the event queue of the first CTI operation thread
                // to the routing endpoint
                if (service.ctiThreadGroup != null) {
                    // enumerate() copies at most ten of the group's threads into the array, enough
                    // for the ten started above. Slot 0 is cast to EventThread, and its queue is
                    // handed to the endpoint only when it is non-null.
                    Thread[] threadList = new Thread[NUM_CTIOPERATION_THREADS];
                    service.ctiThreadGroup.enumerate(
                            threadList);
                    EventThread eventThread = (EventThread) threadList[0];
                    service.eventQueue = eventThread.getQueue();
                    if (service.eventQueue != null) {
                        routingEndpoint.setCTIOperationQueue(service.eventQueue);
                    }
                }

                // create connection manager
                connManager = new ConnectionManager();

                // start RNA timeout thread
                try {
                    // Each helper below receives the service so it can reach the shared state. A
                    // constructor or start() failure is traced and skipped rather than aborting
                    // activation.
                    ringNoAnswerTimeoutThread = new RingNoAnswerTimeoutThread(
                            service);
                    ringNoAnswerTimeoutThread.start();
                } catch (Exception ex) {
                    trace.errorTrace("Could not start RNA timeout thread "
                            + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }

                // start connect audit thread
                try {

                    connectAuditThread = new ConnectAuditThread(service);
                    connectAuditThread.start();

                } catch (Exception ex) {
                    trace.errorTrace("Could not start connect audit thread "
                            + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }

                // start Voice Mail Thread
                try {
                    voiceMailThread = new VoiceMailThread(service,
                            "VoiceMailThread");
                    voiceMailThread.start();
                } catch (Exception ex) {
                    trace.errorTrace("Could not start voice mail thread " + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }

                // start ControlledDeviceAuditThread
                try {
                    controlledDeviceAuditThread = new ControlledDeviceAuditThread(
                            service, "ControlledDeviceAuditThread");
                    controlledDeviceAuditThread.start();
                } catch (Exception ex) {
                    trace
                            .errorTrace(
                                    "Could not start Controlled Device Audit Thread thread "
                                            + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }

                // Handed to GetAllUserInfoDB and waited on after getAllUsers(), so the manager
                // login threads start only once that wait returns.
                Condition userCondition = new Condition();

                // need a thread pool for managers and assistants

                try {
                    getAllUserInfoDB = new GetAllUserInfoDB(service,
                            "GetAllUserInfoDB", userCondition);
                    getAllUserInfoDB.start();
                } catch (Exception ex) {
                    trace.errorTrace("Could not start GetAllUserInfoDB thread "
                            + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }

                // Group for the manager login threads, capped at the maximum priority like the
                // other groups.
                mgrLogInThreadGroup = new MgrLogInThreadGroup(service);
                mgrLogInThreadGroup
                        .setMaxPriority(Thread.MAX_PRIORITY);

                try {
                    // A MADataException thrown here or during the wait is turned into
                    // InitFailedException, which aborts activation.
                    mgrLogInThreadGroup.getAllUsers();

                    // wait until the user info has been read from the DB
                    userCondition.waitTrue();
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace("GettingUser info from DB over");

                    }

                    // Three login threads share mgrLogInThreadGroup. If one fails to start, the
                    // failure is traced and the remaining ones are still attempted.
                    for (int i = 0; i < NUM_MGRLOGIN_THREADS; i++) {
                        String threadName = "ManagerLogInThread" + i;
                        try {

                            ManagerLogInThread managerLogInThread = new ManagerLogInThread(
                                    service,
                                    threadName, mgrLogInThreadGroup);
                            managerLogInThread.start();
                        } catch (Exception ex) {
                            trace.errorTrace(
                                    "Could not start manager log in thread="
                                            + threadName + " " + ex);
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(ex);
                            }
                        }
                    }
                } catch (MADataException mde) {
                    throw new InitFailedException(
                            "Could not get all users from directory.");
                }

                // create a thread group for the event threads
                service.maThreadGroup = new ThreadGroup("allthreads");
                // Event thread pool built the same way as the CTI pool: ten threads, each with its
                // own BlockingQueue, all started at once.
                service.maThreadGroup
                        .setMaxPriority(Thread.MAX_PRIORITY);
                // create the event threads
                for (int i = 0; i < NUM_EVENT_THREADS; i++) {
                    String threadName = "EventThread" + i;
                    service.eventQueue = new BlockingQueue();
                    EventThread eventThread = new EventThread(threadName,
                            service.maThreadGroup, service.eventQueue);
                    eventThread.start();
                }

                // The local and peer addresses are paired with the same value from
                // MAData.getPort().
                service.appletParams = new AppletParams(
                        MAData.getLocalMAServerIP(),
                        MAData.getPort(),
                        MAData.getPeerMAServerIP(),
                        MAData.getPort(),
                        MAData.getDesktopHeartbeat(),
                        MAData.getRequestTimeout()
                );

                // start heartbeat thread

                try {
                    // Uses connManager, created earlier, and the same desktop heartbeat value that
                    // goActive halves for pollInterval.
                    service.heartbeatThread = new HeartbeatThread(
                            MAData.getDesktopHeartbeat(), connManager);
                    service.heartbeatThread.start();
                } catch (Exception ex) {
                    trace.errorTrace("Could not start heartbeat thread " + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                }
                // start listener thread
                try {
                    service.listeningThread = new ListeningThread(service);
                    service.listeningThread.start();
                } catch (Exception ex) {
                    // Unlike the other helpers, a listening thread failure raises the
                    // IPMANotStarted alarm and is rethrown to the outer catch.
                    trace.errorTrace("Could not start listening thread " + ex);
                    if (trace.serviceDebugTraceEnabled()) {
                        trace.serviceDebugTrace(ex);
                    }
                    // fatal exception
                    sendAlarm("IPMANotStarted",
                            "Listening thread init failed");
                    throw ex;
                }

                // initialize EMUtil handle
                emUtilHandle = new EMUtil(MAData.ctiUserName,
                        MAData.ctiPassword);

                // Reached only when no step above threw. State 4 is the value that goUninit,
                // goStandby and goDown test before deactivating.
                setServerState(SERVER_STATE_ACTIVE);
            } catch (Exception ex) {
                trace.errorTrace("MAServiceImpl:goActive() - Exception: "
                        + ex.getMessage());
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(ex);
                }
                // State 6 is set before cleanup runs. It is one of the states from which goActive
                // will try to activate again.
                setServerState(SERVER_STATE_DOWN);
                deactivateService();
                throw new InitFailedException("Service failed to go active");
            }
        }

        /**
         * Stops the service threads and releases the devices, LDAP and CTI
         * resources.
         */
        private void deactivateService() {
            // Each step checks its handle for null, shuts it down and then sets it to null. This
            // lets the method run after a partial activation, and running it again does not touch
            // the same object twice.
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("MAServiceImpl:deactivateService()");
            }

            // shutdown MA listener
            if (service.listeningThread != null) {
                service.listeningThread.shutdown();
                service.listeningThread = null;
            }

            // shutdown Voice mail Thread
            if (voiceMailThread != null) {
                voiceMailThread.shutdown();
                voiceMailThread = null;
            }

            // shutdown controlledDevice audit Thread
            if (controlledDeviceAuditThread != null) {
                controlledDeviceAuditThread.shutdown();
                controlledDeviceAuditThread = null;
            }

            // shutdown GetAllUserInfoDB Thread
            if (getAllUserInfoDB != null) {
                getAllUserInfoDB.shutdown();
                getAllUserInfoDB = null;
            }

            // shutdown manager log in thread
            if (trace.serviceDebugTraceEnabled()) {
                trace
                        .serviceDebugTrace("MAServiceImpl:deactivateservice() - Shutting down manager log in thread");
            }
            // cleanup() runs before the threads are stopped. enumerate(threadList, true) copies at
            // most three threads, subgroups included, and returns that count. Threads named
            // RetryConnectToEMChildThread are stopped with stopchildthread(); all others are shut
            // down as ManagerLogInThread. A thread of neither type only causes a debug trace.
            if (mgrLogInThreadGroup != null) {
                mgrLogInThreadGroup.cleanup();
                Thread[] threadList = new Thread[NUM_MGRLOGIN_THREADS];
                int listSize = mgrLogInThreadGroup.enumerate(threadList,
                        true);
                // stop every thread of the group
                int index = 0;
                // Visits slots 0 to listSize-1; for example, a count of 3 visits indexes 0, 1 and
                // 2.
                while (listSize > 0) {

                    if (threadList[index].getName().equalsIgnoreCase(
                            "RetryConnectToEMChildThread")) {
                        Manager.RetryConnectToEM retryEMthread = null;
                        try {
                            retryEMthread = (Manager.RetryConnectToEM) threadList[index];
                            retryEMthread.stopchildthread();
                        } catch (ClassCastException ex) {
                            if (trace.serviceDebugTraceEnabled()) {
                                trace
                                        .serviceDebugTrace(
                                                "MAServiceImpl:deactivateService()- Shutting down RetryConnectToEM child thread : " +
                                                        "Exception in Typecasting to " +
                                                        "RetryConnectToEM Child Thread");
                            }
                        }

                    } else {
                        ManagerLogInThread managerLogInThread = null;
                        try {
                            managerLogInThread = (ManagerLogInThread) threadList[index];
                            managerLogInThread.shutdown();

                        } catch (ClassCastException ex) {
                            if (trace.serviceDebugTraceEnabled()) {
                                trace
                                        .serviceDebugTrace(
                                                "MAServiceImpl:deactivateService()- Shutting down manager log in thread : " +
                                                        "Exception in Typecasting to " +
                                                        "ManagerLogin Thread");
                            }
                        }
                    }
                    listSize--;
                    index++;
                }
                try {
                    // destroy() throws IllegalThreadStateException if the group still has threads
                    // or is already destroyed. Both catches trace the failure and let the rest of
                    // the shutdown continue.
                    if (!mgrLogInThreadGroup.isDestroyed()) {
                        try {
                            mgrLogInThreadGroup.destroy();
                        } catch (Exception e) {
                            trace
                                    .serviceDebugTrace("mgrLogInThreadGroup.destroy() threw exception :"
                                            + e);
                        }
                    } else {
                        trace.errorTrace("MAServiceImpl:deactivateservice() - Manager Login ThreadGroup Already Destroyed");
                    }
                } catch (Exception e) {
                    trace
                            .errorTrace("MAServiceImpl:deactivateservice() - Exception while destroying the ManagerLoginThreadGroup"
                                    + e);
                }
                // Set to null even when destroy() failed, so the next activation always builds a
                // new group.
                mgrLogInThreadGroup = null;
            }

            // shutdown connect audit thread
            if (connectAuditThread != null) {
                connectAuditThread.shutdown();
                connectAuditThread = null;
            }

            // shutdown RNA timeout thread
            if (ringNoAnswerTimeoutThread != null) {
                ringNoAnswerTimeoutThread.shutdown();
                ringNoAnswerTimeoutThread = null;
            }

            if (service.heartbeatThread != null) {
                service.heartbeatThread.shutdown();
                service.heartbeatThread = null;
            }

            // The route point lines are closed before the user devices below.
            if (routingEndpoint != null) {
                routingEndpoint.closeLines();
                routingEndpoint = null;
            }

            // shutdown devices
            User userObject;
            // For each opened device, the owning User closes its device and lines. For an
            // assistant, an existing Connection is cleared; if there is none, an assistant that is
            // still logged in is logged out of the phone. The map is emptied only after every
            // device is handled.
            Enumeration devices = ServiceMap.getOpenedDevices();
            while (devices.hasMoreElements()) {
                String deviceName = (String) devices.nextElement();
                userObject = ServiceMap.getUserByDevice(deviceName);
                // call closeDeviceAndLines function on this User Object

                userObject.closeDeviceAndLines();

                // if this Object was an assistant
                if (userObject.isAssistant()) {

                    Connection connection = ((Assistant) userObject)
                            .getConnection();

                    if (connection != null) {

                        connection.clear();

                    } else {

                        if (userObject.isLoggedIn()) {
                            userObject.phoneLogout();
                        }
                    }
                }

            }

            // close list of devices
            ServiceMap.removeAllUsers();

            // uninitialize LDAP

            if (_ldapSearchHandle != null) {

                // The LDAP handle and the CTIProvider are released only after all devices and
                // lines above have been closed.
                _ldapSearchHandle.uninitialize();
                _ldapSearchHandle = null;

            }

            // disconnect from CTIManager
            if (ctiProvider != null) {

                ctiProvider.shutdown();
                ctiProvider = null;

            }

            // remove ma thread pool
            service.eventQueue = null;
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("removing ma thread pool");
            }
            // Stops each enumerated EventThread (at most ten) with stopRunning(), then destroys
            // the group. A destroy() failure is only traced, and the group reference is set to
            // null either way.
            if (service.maThreadGroup != null) {

                Thread[] threadList = new Thread[NUM_EVENT_THREADS];
                int listSize = service.maThreadGroup.enumerate(
                        threadList, true);
                // stop every event thread of the pool
                int index = 0;
                while (listSize > 0) {
                    EventThread eventThread = (EventThread) threadList[index];
                    eventThread.stopRunning();
                    listSize--;
                    index++;
                }
                try {
                    service.maThreadGroup.destroy();
                } catch (Exception e) {
                    trace
                            .serviceDebugTrace("maThreadGroup.destroy() threw exception :"
                                    + e);
                }
                service.maThreadGroup = null;

            }

            // remove cti thread pool

            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("removing cti thread pool");
            }
            // Same teardown for the CTI pool, done after the CTIProvider has been shut down.
            if (service.ctiThreadGroup != null) {

                Thread[] threadList = new Thread[NUM_CTIOPERATION_THREADS];
                int listSize = service.ctiThreadGroup.enumerate(
                        threadList, true);
                // stop every CTI operation thread of the pool
                int index = 0;
                while (listSize > 0) {
                    EventThread eventThread = (EventThread) threadList[index];
                    eventThread.stopRunning();
                    listSize--;
                    index++;
                }
                try {
                    service.ctiThreadGroup.destroy();
                } catch (Exception e) {
                    trace
                            .serviceDebugTrace("ctiThreadGroup.destroy() threw exception :"
                                    + e);
                }
                service.ctiThreadGroup = null;

            }

            // remove connection manager
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("removing connection manager");
            }
            // The heartbeat thread that held this connection manager was already shut down above.
            connManager = null;

        }

        /**
         * This method is responsible for all initialization and
         * initialization failure.
         */
        private void goInit() throws InitFailedException,
                NotConfiguredException {
            // this throws InitFailedException
            initTracePrintln("MAServiceImpl:goInit()");
            // Runs initializeService only from state 1; on success pollInterval becomes 1000.
            // Either caught failure sets pollInterval to 60000, releases the token and rethrows,
            // so the caller sees the original exception.
            if (serverStateToken.take()) {
                try {
                    if (getServerState() == SERVER_STATE_UNINIT) {
                        initializeService();
                        pollInterval = 1000L;
                        failedAttempts = 0;
                    }
                    // Released whether or not the state was 1, so a call in any other state
                    // changes nothing except the token.
                    serverStateToken.reset();

                } catch (NotConfiguredException nce) {
                    pollInterval = DEFAULT_INIT_FAILED_POLL_INTERVAL;
                    serverStateToken.reset();
                    throw nce;
                } catch (InitFailedException e) {
                    pollInterval = DEFAULT_INIT_FAILED_POLL_INTERVAL;
                    serverStateToken.reset();
                    throw e;
                }
            } else {
                initTracePrintln("MAServiceImpl:goInit() - unable to get token");
            }

        }// goInit

        /**
         * This method is responsible to uninitialize resources.
         */
        private void goUninit() {
            initTracePrintln("MAServiceImpl:goUninit()");
            if (serverStateToken.take()) {
                // From state 4 the service is deactivated and set to 6. That value passes the
                // second test, so uninitializeService also runs: 4 becomes 6 and is then
                // uninitialized. States 2, 5 and 6 go straight to uninitialization.
                if (getServerState() == SERVER_STATE_ACTIVE) {
                    deactivateService();
                    setServerState(SERVER_STATE_DOWN);
                }
                if (getServerState() == SERVER_STATE_INIT
                        || getServerState() == SERVER_STATE_STANDBY
                        || getServerState() == SERVER_STATE_DOWN) {
                    uninitializeService();
                }
                pollInterval = DEFAULT_SERVER_POLL_INTERVAL;
                failedAttempts = 0;
                serverStateToken.reset();
            } else {
                initTracePrintln("MAServiceImpl:goUninit() - unable to get token");
            }

        }// goUninit

        /**
         * Activates the service and updates the poll interval.
         */
        private void goActive() throws InitFailedException {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("MAServiceImpl:goActive()");
            }
            // Only states 2, 5 and 6 activate; any other state just releases the token. On success
            // pollInterval becomes half the desktop heartbeat, so 20000 gives 10000.
            if (serverStateToken.take()) {
                try {
                    if (getServerState() == SERVER_STATE_INIT
                            || getServerState() == SERVER_STATE_STANDBY
                            || getServerState() == SERVER_STATE_DOWN) {
                        activateService();
                        pollInterval = MAData.getDesktopHeartbeat() / 2;
                        failedAttempts = 0;
                    }
                    serverStateToken.reset();
                } catch (InitFailedException fataleexc) {
                    pollInterval = DEFAULT_INIT_FAILED_POLL_INTERVAL;
                    serverStateToken.reset();
                    throw fataleexc;
                }
            } else {
                if (trace.serviceDebugTraceEnabled()) {
                    trace
                            .serviceDebugTrace("MAServiceImpl:goActive() - unable to get token");
                }
            }

        }// goActive

        /**
         * Deactivates the service, moves it to standby and updates the poll
         * interval.
         */

        private void goStandby() {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("MAServiceImpl:goStandby()");
            }
            // Deactivates from state 2, 4 or 6 and sets state 5. From any other state it only
            // refreshes pollInterval and failedAttempts.
            if (serverStateToken.take()) {
                if (getServerState() == SERVER_STATE_INIT || getServerState() == SERVER_STATE_ACTIVE
                        || getServerState() == SERVER_STATE_DOWN) {
                    deactivateService();
                    setServerState(SERVER_STATE_STANDBY);
                }
                pollInterval = MAData.getDesktopHeartbeat() / 2;
                failedAttempts = 0;
                serverStateToken.reset();
            } else {
                if (trace.serviceDebugTraceEnabled()) {
                    trace
                            .serviceDebugTrace("MAServiceImpl:goStandby() - unable to get token");
                }
            }
        }

        /**
         * Deactivates the service and moves it to the down state.
         */
        public void goDown() {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace("MAServiceImpl:goDown()");
            }
            // Deactivates from state 2, 4 or 5 and sets state 6. From state 6 there is nothing to
            // release, but pollInterval is still set to 10000.
            if (serverStateToken.take()) {
                if (getServerState() == SERVER_STATE_INIT
                        || getServerState() == SERVER_STATE_ACTIVE
                        || getServerState() == SERVER_STATE_STANDBY) {
                    deactivateService();
                    setServerState(SERVER_STATE_DOWN);
                }
                pollInterval = DEFAULT_SERVER_POLL_INTERVAL;
                failedAttempts = 0;
                serverStateToken.reset();
            } else {
                if (trace.serviceDebugTraceEnabled()) {
                    trace
                            .serviceDebugTrace("MAServiceImpl:goDown() - unable to get token");
                }
            }

        }// godown
    }

    /*
     * Coordinates the service's startup work across background threads. A shared thread group hands
     * out assistants and then managers from one directory snapshot, one at a time. Several login
     * threads pull users from it, log managers in on their phones and record each manager's device
     * name in the shared controlledDevices list. Each login thread reports to the voice-mail and
     * controlled-device audit threads when it runs out of users, and both of those wait for three
     * reports before they start. The audit thread pushes the collected device list to the directory
     * and then releases the voice-mail thread, which loads voice-mail pilots for all lines, ends the
     * init phase and raises the started alarm.
     */

    /**
     * Thread group that doubles as a synchronized cursor over one snapshot of all users, so
     * concurrent login threads each receive a different user.
     */
    static final class MgrLogInThreadGroup extends ThreadGroup {
        IPMAInfo                ipmaInfo ;
        int                     nextIndex ;
        Enumeration                   managerEnum ;     // Objects are of type IPMAManagerInfo
        Enumeration                   asstEnum ;        // Objects are of type IPMAAssistantInfo
        private final MAServiceImpl service ;
        
        public MgrLogInThreadGroup(MAServiceImpl service) {
            super("mgrloginthreads") ;
            this.service = service ;
        }

        /**
         * Takes a fresh snapshot and rebuilds both enumerations over its manager and assistant
         * tables; if the snapshot is null the enumerations keep their previous values, null on
         * first use, so a successful call here is a precondition for the getNext methods.
         */
        public synchronized void getAllUsers() throws MADataException {
            ipmaInfo = MAData.getAllIPMAUsers();
            if(ipmaInfo != null)
            {
                managerEnum = ipmaInfo.getManagerInfoTable().elements();
                asstEnum = ipmaInfo.getAssistantInfoTable().elements();
            }
            // The tables are logged in full, so this debug text grows with the number of users.
            if(ipmaInfo != null && trace.serviceDebugTraceEnabled())
            {
                trace.serviceDebugTrace("getAllUsers:Managers["+ipmaInfo.getManagerInfoTable().size()+
                           "] UserIDs:"+ipmaInfo.getManagerInfoTable());
                                                              
                trace.serviceDebugTrace("getAllUsers:Assistants["+ipmaInfo.getAssistantInfoTable().size()+
                           "] UserIDs:"+ipmaInfo.getAssistantInfoTable());
            }
        }

        /**
         * Returns managers in table enumeration order and null once exhausted; managerEnum is
         * shared with getNextUser, so a manager returned here is never returned there.
         */
        public synchronized IPMAManagerInfo getNextManager() {
            if (managerEnum.hasMoreElements())
                return (IPMAManagerInfo)managerEnum.nextElement() ;
            else
                return null ;
        }

        /**
         * Same as getNextManager but over the assistant table, sharing asstEnum with getNextUser.
         */
        public synchronized IPMAAssistantInfo getNextAssistant() {

            if (asstEnum.hasMoreElements())
                return (IPMAAssistantInfo)asstEnum.nextElement() ;
            else
                return null ;
        }


        // Return Assistants first then Managers
        public synchronized IPMAUserInfo getNextUser() {
            IPMAAssistantInfo asstInfo =null;
            IPMAManagerInfo   mgrInfo  =null;
            
            // Drains every assistant before the first manager: for a snapshot of two assistants
            // and one manager, four calls return an assistant, an assistant, the manager, then
            // null, and every later call also returns null.
            if(asstEnum.hasMoreElements())
            {
               asstInfo = (IPMAAssistantInfo)asstEnum.nextElement();
               if(trace.serviceDebugTraceEnabled())
               {
                   trace.serviceDebugTrace(this+":getNextUser:Assistant UserID["+
                           asstInfo.getUserHandle().getUserId()+"]");
               }  
               return asstInfo ;
            }
            else if(managerEnum.hasMoreElements())
            {
            
               mgrInfo = (IPMAManagerInfo)managerEnum.nextElement();
              
               if(trace.serviceDebugTraceEnabled())
               {
                   trace.serviceDebugTrace(this+":getNextUser:Manager UserID["+
                           mgrInfo.getUserHandle().getUserId()+"]");
               } 
               return mgrInfo;
            }
            else
                return null;
           
        }

        /**
         * Drops the snapshot and both enumerations; getAllUsers must run again before any getNext
         * method is used.
         */
        public synchronized void cleanup() {
            ipmaInfo = null ;
            managerEnum = null ;
            asstEnum = null ;
        }
    }

    /**
     * Worker that repeatedly takes the next user from the shared group, loads it and logs managers
     * in, then reports completion to the voice-mail and audit threads.
     */
    static final class ManagerLogInThread extends Thread {
        AutoResettingCondition  wakeCondition ;
        boolean         running ;
        boolean         suspended ;
        private final MAServiceImpl service ;

        public ManagerLogInThread(MAServiceImpl service, String threadName, ThreadGroup threadGroupName) {
            super(threadGroupName, threadName) ;
            this.service = service ;
            wakeCondition = new AutoResettingCondition() ;
            running = true ;
            suspended = false ;
            // Runs one step below the creating thread's priority: an inherited 5 becomes 4, while
            // an inherited MIN_PRIORITY of 1 would become 0 and is clamped back to 1.
            int curPriority = getPriority() ;
            curPriority--;
            if (curPriority < Thread.MIN_PRIORITY) curPriority = Thread.MIN_PRIORITY ;
            setPriority(curPriority) ;

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" thread priority = " + curPriority) ;
            
        }

        public String toString() {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run() 
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
             
            IPMAUserInfo userInfo;
            User         mgr;
            boolean      moreManagers = true ;
            // Ends when shutdown clears running, which is checked once per user, or when the
            // shared cursor returns null.
            while (running && moreManagers) {
                userInfo = mgrLogInThreadGroup.getNextUser();
             
                if (userInfo != null) {
                    try {
                        // Loads the full user record for this directory entry; assistants are
                        // loaded here too, but only managers go on to login.
                        mgr = MAData.getUserXMLDB(userInfo) ;

                        if (mgr == null)
                        {
                           trace.errorTrace(this+"run():Got user as null");
                           trace.errorTrace("Unable to getUser userID="
                                     + userInfo.getUserHandle().getUserId());
                           // Skips to the next user rather than ending the loop.
                           continue;
                        }
                        if(trace.serviceDebugTraceEnabled())    
                         trace.serviceDebugTrace(this+"Got user["+mgr.userID+"]");
                      
                        
                        // Phone login is only attempted for managers not already logged in.
                        if(mgr.isManager())
                        {
                            Manager mgrUser = (Manager)mgr;
                            if (!mgrUser.isLoggedIn())
                                mgrUser.phoneLogin();

                            // Insert into controlled list
                            if(mgrUser.hasDevice() && 
                               !(service.controlledDevices.contains(mgrUser.getDeviceName())))
                            {
                                // Only managers with a device are recorded, and each device name
                                // only once, building the list the audit thread later sends to the
                                // directory.
                                service.controlledDevices.addElement(mgrUser.getDeviceName());
                                if(trace.serviceDebugTraceEnabled())
                                    trace.serviceDebugTrace(this+"Adding to Controlled DeviceList["
                                            +mgrUser.getDeviceName()+"]");
                            }
                        }
                       
                       
                    } 
                    catch (LoginFailedException e) {
                       // A failed login or data error only logs and moves on to the next user, so
                       // one bad user does not stop the others.
                       trace.errorTrace(this + " run():LoginFailedException " + e.getMessage()) ; 
                       trace.errorTrace("Unable to login userID=" +
                                            userInfo.getUserHandle().getUserId());  
                    }
                    catch(MADataException e)
                    {
                      trace.errorTrace(this + "run():MADataException " + e.getMessage()) ; 
                      trace.errorTrace("Unable to getUser userID=" +
                                            userInfo.getUserHandle().getUserId());
                    }
                }   
                else
                    moreManagers = false ;
            }

            // Runs after the loop however it ended, including shutdown, so the countdown in each
            // waiting thread still reaches zero once every login thread exits.
            if(voiceMailThread != null) 
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this+"calling voicemail finishlogin");
                
                voiceMailThread.finishedLogin() ;
            }
            if(controlledDeviceAuditThread != null)
            {
                if(trace.serviceDebugTraceEnabled())
                   trace.serviceDebugTrace(this+"calling controlledDeviceAuditThread finishlogin");
                controlledDeviceAuditThread.finishedLogin() ;
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
        }

        /**
         * Stops the loop before its next user and waits for the thread to end; the join is skipped
         * when the thread shuts itself down, because joining oneself would never return.
         */
        void shutdown() {
            if (running) {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                // run never waits on wakeCondition; clearing running is what stops the loop.
                wakeCondition.set() ;
                
                if (!equals(currentThread())) {
                    if(trace.serviceDebugTraceEnabled())
                       trace.serviceDebugTrace(this +" waiting for exit") ;
                  
                    try {
                        join() ;
                    }
                    catch (InterruptedException e) {}
                }
            }
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }

    /**
     * One-shot thread that builds the user-ID-to-user-info table from the database and then
     * signals the caller-supplied condition.
     */
    static final class GetAllUserInfoDB extends Thread
    {
        Condition       inCondition ;
        boolean         running ;
        boolean         suspended ;
        private final MAServiceImpl service ;

        public GetAllUserInfoDB(MAServiceImpl service, String threadName, Condition inCondition)
        {
            this.service = service ;
            this.inCondition = null ;
            running = true ;
            suspended = false ;
            setName(threadName) ;
          
            this.inCondition = inCondition;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }
        public void run()
        {
         
           if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this +" starting up") ;

           trace.errorTrace(this + " starting up");
         
           // The table is only built when shutdown has not already cleared running by the time the
           // thread gets here.
           if (running)
           {
              if(trace.serviceDebugTraceEnabled()) 
                 trace.serviceDebugTrace(this + " Getiing User info from DB - Enter");
              MAData.createUserIDtoUserInfoDBHash();
           }
         
           if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this + " Getiing User info from DB - Setting Condition");
           // Set whether or not the table was built, so whoever waits on inCondition is always
           // released.
           inCondition.set();

           if(trace.serviceDebugTraceEnabled()) 
              trace.serviceDebugTrace(this + " Getiing User info from DB - Exit");
         
        }
        /**
         * There is no condition to wake here: clearing running only prevents the build if run has
         * not yet reached that check, and the join then waits for any build already in progress.
         */
        void shutdown()
        {
           if(running)
           {
               if(trace.serviceDebugTraceEnabled()) 
                   trace.serviceDebugTrace(this + " shutting down");
              
               running = false;
               
               if(!equals(currentThread()))
               {
                   if(trace.serviceDebugTraceEnabled()) 
                      trace.serviceDebugTrace(this + " waiting for exit");
                   try{
                      join();
                      }catch(InterruptedException e){}
               }
                
            }
          
            if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this + " finished shutting down");
            
        }
    }
    
   
    /**
     * Waits for all logins to finish, fills in voice-mail pilot numbers for every line, then waits
     * for the controlled-device audit before ending initialisation and raising the started alarm.
     */
    static final class VoiceMailThread extends Thread
    {
        Condition       wakeCondition ;
        Condition       controlledDeviceAuditCondition ;
        boolean         running ;
        boolean         suspended ;
        /**
         * Number of finishedLogin calls still expected before the thread proceeds.
         */
        int             numManagerLogInThreads = 0 ;
        private final MAServiceImpl service ;

        public VoiceMailThread(MAServiceImpl service, String threadName)
        {
            this.service = service ;
            wakeCondition = new Condition() ;
            controlledDeviceAuditCondition = new Condition() ;
            running = true ;
            suspended = false ;
            setName(threadName) ;

            // Three reports are awaited; if fewer arrive, only shutdown sets the condition.
            numManagerLogInThreads = NUM_MGRLOGIN_THREADS ; 

        }

        /**
         * Synchronized so concurrent login threads decrement without losing updates: the count
         * goes 3, 2, 1, 0 and the third call sets the condition; any extra call drives it negative
         * and sets it again.
         */
        public synchronized void finishedLogin() 
        {
            numManagerLogInThreads-- ;

            if (numManagerLogInThreads <= 0) wakeCondition.set() ;
        }

        /**
         * Called by the audit thread when it ends, whatever the audit outcome.
         */
        public synchronized void controlledDeviceAuditCompleted() {
            controlledDeviceAuditCondition.set() ;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run()
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
          
            // Released either by the third finishedLogin or by shutdown; after shutdown running is
            // false and the voice-mail work is skipped.
            wakeCondition.waitTrue() ;
            if (running)
            {
               
               if(trace.serviceDebugTraceEnabled())
                  trace.serviceDebugTrace(this+
                      " Getting Voice Mail Destination Pilot for all DNs - Enter");

                String[]      vmDN = null;
                

                // Every line DN known to the loaded user objects, copied into an array for a
                // single bulk lookup.
                Vector DNVector = MAData.createDNVector();
                if (DNVector!=null){
                   String[] DNArray = new String[DNVector.size()];
                   DNVector.copyInto(DNArray);
                   StringTokenizer st = null;
                   String dn=null, vm=null;
                   try{ 
                      // On failure vmDN stays null, and the else branch below logs the number of
                      // lines that got no pilot.
                      vmDN = MAData.getVoiceMailPilotForDN (DNArray);
                      }catch(MADataException me){
                          trace.errorTrace(this+" got exception while getting VoiceMailPilotForDN, returning:"+me.getMessage());
                       
                      }
                     
                          
                   if (vmDN!=null)
                   {
                       if(trace.serviceDebugTraceEnabled())
                           trace.serviceDebugTrace(this+" VoiceMailDNs- return array length="+vmDN.length);
                    
                      // Each entry is "DN|VoiceMailDN"
                      for(int i=0; i<vmDN.length; i++)
                      {     
                        // Each entry must be exactly "DN|VoiceMailDN": "1000|2000" sets DN 1000 to
                        // pilot 2000, while an entry with one or three tokens is skipped without a
                        // log.
                        st = new StringTokenizer(vmDN[i], "|");
                        if (st.countTokens()==2) 
                        {
                            dn = st.nextToken();
                            vm = st.nextToken();

                        try {
                             if(trace.serviceDebugTraceEnabled())
                              trace.serviceDebugTrace(this+"processVM:Set VoiceMail["+
                                         i+"] MAData.setVM DN["+
                                         dn+"]VoiceMailDN["+vm+"]");
                            // A failure for one DN is logged, and the loop continues with the next
                            // entry.
                            MAData.setVMDN (dn, vm);
                        }
                        catch(Exception ex){
                            trace.errorTrace(this+"processVM:Could not set VoiceMail. Line ["+
                                        dn+"] VoiceMail DN ["+vm+"]");
                           if(trace.serviceDebugTraceEnabled())
                              trace.serviceDebugTrace(ex);
                            }
                        } // if tokens
                      } // for  
                    // Applies the per-DN values stored by setVMDN to the user objects and then
                    // discards them; both calls only run when the bulk lookup returned an array.
                    MAData.PopulateUserObjectsVoiceMail();

                    MAData.clearVMData();
                   }  //null vmDN 
                   else
                   {
                       trace.errorTrace(this+"processVM:Could not get VoiceMail for"+
                               DNArray.length+"  lines");
                   }
                } // if DNVector !=null
                else
                {
                   trace.errorTrace(this+
                     "createDNVector failed to collect all the lines for all the user objects, Cant get voicemail");
                }
                
                // Blocks until the audit thread reports, which it does at the end of its run even
                // on failure or shutdown; this thread's own shutdown does not set this condition.
                controlledDeviceAuditCondition.waitTrue() ;
                // Init ends only after both the voice-mail load and the device audit are done.
                setInitInProgress(false);               
                if(trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(this+" Getting Voice Mail Destination Pilot for all DNs - Exit");
                }
            }
            // Sent whether or not the work ran, so it is raised even when shutdown released the
            // first wait.
            sendAlarm("IPMAStarted");
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
        }

        /**
         * Sets wakeCondition so a thread still waiting for logins can exit; a thread already past
         * that wait may still block on the audit condition, and join waits for that too.
         */
        void shutdown()
        {
            if(running)
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                wakeCondition.set();

                if (!equals(currentThread()))
                {
                    if(trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this +" waiting for exit") ;

                    try 
                    {
                        join()  ;
                    }
                    catch(InterruptedException e){}
                }
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }
   
    /**
     * Waits for all logins, then sends the collected controlled device list to the directory once
     * and releases the voice-mail thread.
     */
    static final class ControlledDeviceAuditThread extends Thread
    {
        Condition       wakeCondition ;
        boolean         running ;
        boolean         suspended ;
        int             numManagerLogInThreads = 0 ;
        private final MAServiceImpl service ;

        public ControlledDeviceAuditThread(MAServiceImpl service, String threadName)
        {
            this.service = service ;
            wakeCondition = new Condition() ;
            running = true ;
            suspended = false ;
            setName(threadName) ;

            // Same three-report countdown as in VoiceMailThread, fed by the same login threads.
            numManagerLogInThreads = NUM_MGRLOGIN_THREADS ; 

        }

        /**
         * Synchronized countdown; the third call sets wakeCondition.
         */
        public synchronized void finishedLogin() 
        {
            numManagerLogInThreads-- ;

            if (numManagerLogInThreads <= 0) wakeCondition.set() ;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run()
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
          
            wakeCondition.waitTrue() ;
            if (running)
            {
               if(trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(this +
                        "Controlled Device Audit - Enter");
                    trace.serviceDebugTrace("Controlled Devices:"+
                               service.controlledDevices);
               }
                
               // An empty list skips the directory call entirely, so nothing is sent when no
               // manager had a device.
               if(service.controlledDevices != null && 
                  service.controlledDevices.size() != 0)
               {
                   MAData_Interface  maDataInterface = MAData.getMADataInterface();
                   if(maDataInterface != null)
                   {
                       try
                       {    
                  
                           // The whole list is sent in one call under the fixed user
                           // "IPMASysUser"; a directory error is logged and not retried.
                           maDataInterface.UpdateControlledDeviceList("IPMASysUser",
                                                                  service.controlledDevices);
                       }
                       catch(MADirException e)
                       {
                            trace.errorTrace(this+
                                    " Error udpating controlled device list, got MADirException");   
                            if(trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(e);
                       }
                  
                   }
                   else
                   {
                        trace.errorTrace(this+
                             " Error udpating controlled device list");
                        
                   }
               }
               else
               {
                   if(trace.serviceDebugTraceEnabled())
                       trace.serviceDebugTrace(this+
                           "Controlled Device Audit - no devices to update");
                  
               }

               if(trace.serviceDebugTraceEnabled())
                   trace.serviceDebugTrace(this+
                       "Controlled Device Audit - Exit");
               
            }
            // Reached on every path, including shutdown and failed updates, so the voice-mail
            // thread's second wait is always released if that thread exists.
            if(voiceMailThread != null) voiceMailThread.controlledDeviceAuditCompleted() ;
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
          
        }

        /**
         * Same pattern as VoiceMailThread.shutdown: clear running, wake the wait, and join unless
         * called from this thread.
         */
        void shutdown()
        {
            if(running)
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                wakeCondition.set();

                if (!equals(currentThread()))
                {
                    if(trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this +" waiting for exit") ;

                    try 
                    {
                        join()  ;
                    }
                    catch(InterruptedException e){}
                }
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }

    /*
     * Runs two background timer threads for the servlet: one audits users whose login or logout is
     * still pending and logs out assistants who are not logged in once their deadline passes; the
     * other watches ringing calls and, when a ring-no-answer deadline expires, routes the call to the
     * next available configured assistant not yet tried. The static methods delegate to the two static
     * thread fields, which must be set before any of them is called. Each thread keeps its own
     * collection, finds the nearest deadline under that collection's monitor, then waits on an
     * auto-resetting condition for that long or until an add sets it. Shutdown clears the running
     * flag, wakes the thread and joins it, after which adds and removes are ignored.
     */

    /**
     * The audit thread stores auditTimeout with setConnectPendingTimeout and its run loop
     * subtracts System.currentTimeMillis() from it, so the value acts as an absolute deadline in
     * milliseconds, not a duration.
     */
    public static void addConnectAuditList(User userObject, long auditTimeout)
    {
        connectAuditThread.addConnectAuditList(userObject, auditTimeout);
    }


    /**
     * Clears the user's pending timeout to 0 and drops it from the audit list, so no logout audit
     * happens for it afterwards.
     */
    public static void removeConnectAuditList(User userObject)
    {
        connectAuditThread.removeConnectAuditList(userObject);
    }


    /**
     * Thread waiting for user connect pending to automatic resolution.
     */
    final static class ConnectAuditThread
        extends Thread
    {
        /** Condition set when a timeout has been added to the list. */
        AutoResettingCondition wakeCondition = null;

        /** Controls when to exit the thread */
        boolean running = true;

        /** Controls when the thread should be suspended */
        boolean suspended = false;

        /** List of users waiting for login/logout completion */
        Vector connectAuditList = null;
        /**
         * Used only by toString, so each thread's name and trace lines carry the owning service's
         * string form.
         */
        private final MAServiceImpl service;

        /**
         * Connect audit timeout thread
         */
        public ConnectAuditThread(MAServiceImpl service)
        {
            // Must be assigned before setName below, because the name comes from toString, which
            // appends service; in the other order the name would read "null ConnectAuditThread".
            this.service = service;
            wakeCondition = new AutoResettingCondition();
            // Holds User objects; run casts each entry to Assistant or Manager depending on
            // isAssistant().
            connectAuditList = new Vector(); // Contains Manager or Assistant objects
            setName(this.toString());
        }


        public String toString()
        {
            return new StringBuffer().append(service).append(" ConnectAuditThread").toString();
        }


        /** Add a user to the list auditing login/logout timeout */
        public void addConnectAuditList(User userObject, long auditTimeout)
        {
            // Entries are not checked for duplicates, so adding the same user twice puts it in the
            // list twice.
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" adding ").append(userObject).append(" to audit list").toString());
            // The list's own monitor also guards the deadline scan in run, so a user is never
            // added halfway through a pass.
            synchronized (connectAuditList) {
                // After shutdown has cleared running, the user is silently not queued and its
                // timeout is left unchanged.
                if (running) {
                    userObject.setConnectPendingTimeout(auditTimeout);
                    connectAuditList.addElement(userObject);
                    // Wakes the thread so it recomputes its sleep; without this, a thread sleeping
                    // 30000 ms would miss a new 5000 ms deadline until the old wait ended.
                    wakeCondition.set();
                }
            }
        }


        /** Removes a user from the list of audit users */
        public void removeConnectAuditList(User userObject)
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" removing ").append(userObject).append(" from audit list").toString());
            // No wake is sent on removal: a shorter wait than needed only causes one extra pass
            // that finds nothing expired.
            synchronized (connectAuditList) {
                if (running) {
                    userObject.setConnectPendingTimeout(0);
                    // Vector.removeElement removes only the first matching entry, using the
                    // element's equals.
                    connectAuditList.removeElement(userObject);
                }
            }
        }


        /** Main thread processing. */
        public void run()
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" starting up").toString());

            boolean timeToAudit = false;
            try {
                while (running) {
                    try {
                        // Determine audit timeout
                        long timeToSleep;
                        // One pass processes every expired entry and keeps the smallest remaining
                        // time of the others. Example: deadlines at now-10, now+5000 and now+2000
                        // give one audit and a removal for the first, then timeToSleep = 2000.
                        synchronized (connectAuditList) {
                            timeToSleep = -1; // -1 if there are no pending audits
                            long currentTime = System.currentTimeMillis();
                            for (Enumeration users = connectAuditList.elements(); users.hasMoreElements();) {
                                User userObject = (User) users.nextElement();
                                // A negative result means the deadline has already passed; zero
                                // counts as expired too.
                                long remainingTime = userObject.getConnectPendingTimeout() - currentTime;
                                if (remainingTime <= 0) {
                                    // Expired time so audit this entry
                                    if (trace.serviceDebugTraceEnabled())
                                        trace.serviceDebugTrace(new StringBuffer().append(this).append(" audit ").append(userObject).toString());
                                    // Only assistants are acted on, and only when isLoggedIn() is
                                    // false; a logged-in assistant is just dropped from the list.
                                    if (userObject.isAssistant()) {
                                        Assistant asstObject = (Assistant) userObject;
                                        if (!asstObject.isLoggedIn()) {
                                            trace.errorTrace(new StringBuffer().append(this).append(" ").append(asstObject)
                                                                    .append(" not logged in ").toString());
                                            asstObject.desktopLogout();
                                        }
                                    } else {
                                        // A manager entry is only traced as an error, never logged
                                        // out, but it is still removed below.
                                        Manager mgrObject = (Manager) userObject;
                                        trace.errorTrace(new StringBuffer().append(this).append(" audit should never happen for ")
                                                                                   .append(mgrObject).toString());
                                    }
                                    // This thread already holds the list's monitor, so the
                                    // synchronized block inside removeConnectAuditList re-enters
                                    // it; the call also resets the user's timeout to 0.
                                    removeConnectAuditList(userObject);
                                } else if ((timeToSleep == -1) || (remainingTime < timeToSleep))
                                    timeToSleep = remainingTime;
                            }
                        }

                        // Wait for next audit
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(new StringBuffer().append(this).append(" waiting for ").append(timeToSleep).toString());
                        // If no entry is pending, the -1 set above is passed straight through. The
                        // true branch is traced as a wake by set() and false as a timeout; both
                        // return to the top of the loop to recompute deadlines, and running is
                        // only checked there.
                        if (wakeCondition.waitTrue(timeToSleep)) {
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(new StringBuffer().append(this).append(" wait interrupted").toString());
                        } else {
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(new StringBuffer().append(this).append(" wait timeout").toString());
                        }
                    } catch (Exception me) {
                        trace.errorTrace(new StringBuffer().append(this).append(" sleep interrupted").append(me).toString());
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(me);
                    }
                }
            } finally {
                if (trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(new StringBuffer().append(this).append(" exiting").toString());
            }
        }


        /** Shutdown timeout thread */
        void shutdown()
        {
            // A repeat call skips the shutdown steps and only writes the final trace line.
            if (running) {
                if (trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(new StringBuffer().append(this).append(" shutting down").toString());
                // From now on add and remove are ignored, because both check running under the
                // list monitor.
                running = false;
                // Wakes the thread now instead of letting it finish a possibly long or open-ended
                // wait before it sees running is false.
                wakeCondition.set();

                // Joining the current thread would block forever, so when shutdown is called from
                // within run the join is skipped.
                if (!equals(Thread.currentThread())) {
                    // Only join to the thread if not the same thread
                    if (trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(new StringBuffer().append(this).append(" waiting for exit").toString());
                    try {
                        // Blocks until run returns; if the caller is interrupted, the exception is
                        // swallowed and shutdown returns without the thread having ended.
                        join();
                    } catch (InterruptedException ie) {
                    }
                }
            }
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" finished shutting down").toString());
        }

    }


    /**
     * callID keys the timeout map; mgr, mgrLine and call are kept for a later redirect, and asst
     * is the assistant now ringing, who is marked as tried when the deadline expires.
     */
    public static void addRNATimeoutList(String callID, 
                                         Manager mgr, 
                                         String mgrLine, 
                                         Assistant asst, 
                                         ICCNCall call)
    {
        ringNoAnswerTimeoutThread.addRNATimeoutList(callID, mgr, mgrLine, asst, call);
    }


    public static void removeRNATimeoutList(String callID)
    {
        ringNoAnswerTimeoutThread.removeRNATimeoutList(callID);
    }



    /**
     * Records asst as already tried for callID so later redirects of that call pass over it.
     */
    public static void addRNATriedAssistantsList(String callID, Assistant asst)
    {
        ringNoAnswerTimeoutThread.addRNATriedAssistantsList(callID, asst);
    }


    public static void removeRNATriedAssistantsList(String callID)
    {
        ringNoAnswerTimeoutThread.removeRNATriedAssistantsList(callID);
    }


    /**
     * Answers whether a ring-no-answer deadline is pending for callID.
     */
    public static boolean rnaTimeoutListContains(String callID)
    {
        return ringNoAnswerTimeoutThread.rnaTimeoutListContains(callID);
    }


    /**
     * False when no tried list exists yet for callID.
     */
    public static boolean rnaTriedAssistantsListContains(String callID, Assistant asst)
    {
        return ringNoAnswerTimeoutThread.rnaTriedAssistantsListContains(callID, asst);
    }


    /**
     * Thread waiting for ring no answer timeouts.
     */
    final static class RingNoAnswerTimeoutThread
        extends Thread
    {
        /** Condition set when a timeout has been added to the list. */
        AutoResettingCondition wakeCondition = null;

        /** Controls when to exit the thread */
        boolean running = true;

        /** Controls when the thread should be suspended */
        boolean suspended = false;

        /** List of ringing calls */
        Hashtable callIDToRNATimeout = null;

        /** List of tried assistants for each call ID */
        Hashtable callIDToTriedAssistants = null;
        /**
         * Used only by toString to name the thread and prefix its traces.
         */
        private final MAServiceImpl service;

        /**
         * Stores a record of a ringing call including ringing assistant and time out.
         */
        final class RingingCallRecord
        {
            /**
             * Manager and line the call was placed to; the manager's configured assistants are the
             * candidates for a redirect.
             */
            Manager calledManager     = null;
            String  calledManagerLine = null;
            /**
             * Assistant whose ringing the deadline covers; it is the first one added to the tried
             * list on expiry.
             */
            Assistant ringingAssistant = null;
            ICCNCall ringingCall       = null;
            /**
             * Absolute deadline in milliseconds, computed when the record is made as the current
             * time plus MAData.getRNATimeout().
             */
            long  rnaTimeout          = 0;

            public RingingCallRecord(Manager mgr,
                                     String mgrLine,
                                     Assistant asst,
                                     ICCNCall call,
                                     long  rnaTimeout)
            {
                this.calledManager     = mgr;
                this.calledManagerLine = mgrLine;
                this.ringingAssistant  = asst;
                this.ringingCall       = call;
                this.rnaTimeout        = rnaTimeout;
            } 

            /**
             * Inner, non-static class, so the add and remove calls here bind to the enclosing
             * thread's instance methods. Marks the ringing assistant as tried, then returns the
             * first configured assistant of the manager that is untried and has both availability
             * flags set. Example: configured A, B, C with A ringing and B unavailable gives C,
             * with tried = {A}; if C then times out, tried = {A, C} and B is checked again.
             */
            public Assistant getNextAvailableAssistant()
            {
                if (trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(new StringBuffer().append(this).append("getNextAvailableAssistant() after ").append(ringingAssistant)
                                                                           .append(" for ").append(calledManager).toString());

                Assistant availableAssistant = null;
                // The tried list is keyed by the call's global call ID string, not by the callID
                // key used in the timeout map.
                addRNATriedAssistantsList(ringingCall.getGlobalCallID().toString(), ringingAssistant);

                Enumeration assistants = calledManager.getConfiguredAssistants();
                // Relies on the add just above having created this call's entry; that add is
                // skipped when RNA forwarding is disabled, leaving no list.
                Vector triedAssistants = (Vector) callIDToTriedAssistants.get(ringingCall.getGlobalCallID().toString());

                while (null == availableAssistant && assistants.hasMoreElements()) {
                    Assistant nextAssistant = (Assistant)assistants.nextElement();
                    // Vector.contains uses equals, so an assistant counts as tried if any equal
                    // object was recorded.
                    if (!triedAssistants.contains(nextAssistant)) {
                        // An untried assistant is chosen only if it is both available and has its
                        // phone available; otherwise the scan goes on.
                        if (nextAssistant.getIsAvailable() && nextAssistant.getIsPhoneAvailable()) {
                            availableAssistant = nextAssistant;
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(new StringBuffer().append(this).append("getNextAvailableAssistant() found ")
                                                                                                  .append(nextAssistant).append(" for ")
                                                                                                  .append(calledManager).toString());
                        } 
                    } else {
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(new StringBuffer().append(this).append("getNextAvailableAssistant() found ")
                                                                                              .append(nextAssistant).append(" for ")
                                                                                              .append(calledManager).append(" but already this assistant, so trying to find another").toString());
                    }
                }
   
                // No candidate is left, so null is returned and the call stays where it is; the
                // timeout entry was removed by run before this call and no new deadline is set
                // here.
                if (null == availableAssistant) {
                    if (trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(new StringBuffer().append(this).append("getNextAvailableAssistant() tried all assistants")
                                                                                          .append(" - did not find any assistant that could answer the call for ")
                                                                                          .append(calledManager).toString());
                    // Drops this call's tried list so it does not outlive the redirect attempts.
                    removeRNATriedAssistantsList(ringingCall.getGlobalCallID().toString());

                }
                return availableAssistant;
            }

        }


        /**
         * Ring no answer timeout thread
         */
        public RingNoAnswerTimeoutThread(MAServiceImpl service)
        {
            // Assigned before setName for the same reason as in the audit thread, since toString
            // reads service.
            this.service = service;
            callIDToTriedAssistants = new Hashtable();
            wakeCondition = new AutoResettingCondition();
            callIDToRNATimeout = new Hashtable();
            // The thread's name is taken from toString.
            setName(this.toString());
        }


        public String toString()
        {
            return new StringBuffer().append(service).append(" RingNoAnswerTimeoutThread").toString();
        }


        /**
         * Check if the timeout list contains this particular call
         *
         * @param callID The call ID being checked
         * @return true if call in list, false otherwise.
         */
        public boolean rnaTimeoutListContains(String callID)
        {
            // Unsynchronized here, but Hashtable methods lock the table itself, which is the same
            // monitor the synchronized blocks below use.
            return callIDToRNATimeout.containsKey(callID);
        }


        /**  Add a ringing call to the RNA timeout list */
        public void addRNATimeoutList(String callID, 
                                      Manager mgr, 
                                      String mgrLine, 
                                      Assistant asst, 
                                      ICCNCall call)
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" addRNATimeoutList() - adding ")
                                                                  .append(mgr).append(" call ID=").append(callID)
                                                                  .append(" to RNA timeout hash").toString());

            // With RNA forwarding disabled, nothing is recorded and the call gets no
            // ring-no-answer timer.
            if (MAData.isRNAFwdEnabled()) {
                synchronized (callIDToRNATimeout) {
                    if (running) {
                        // Example: with getRNATimeout() returning 12000 and the clock at T, the
                        // deadline is T + 12000; it is compared with currentTimeMillis, so it is
                        // in milliseconds.
                        long rnaTimeout = System.currentTimeMillis() + MAData.getRNATimeout();
                        RingingCallRecord record = new RingingCallRecord(mgr, mgrLine, asst, call, rnaTimeout);
                        // put replaces any earlier record for the same call ID, so adding again
                        // restarts its deadline and swaps in the new assistant.
                        callIDToRNATimeout.put(callID, record);
                        // Wakes the thread so a deadline nearer than its current wait is not
                        // missed.
                        wakeCondition.set();
                    }
                }
            }
        }


        public void addRNATriedAssistantsList(String callID, Assistant asst)
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" addRNATriedAssistantsList() - for call ID=").append(callID).toString());

            if (MAData.isRNAFwdEnabled()) {
                synchronized (callIDToTriedAssistants) {
                    if (running) {
                        Vector triedAssistants = null;

                        // An existing list is reused, so each call ID gathers every assistant
                        // tried across redirects.
                        if (callIDToTriedAssistants.containsKey(callID))
                            triedAssistants = (Vector) callIDToTriedAssistants.get(callID);
                        else
                            triedAssistants = new Vector();

                        // Nothing checks for an existing entry, so the same assistant may appear
                        // more than once; lookups with contains are unaffected.
                        triedAssistants.add(asst);
                        callIDToTriedAssistants.put(callID, triedAssistants);

                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(new StringBuffer().append(this).append(" addRNATriedAssistantsList() - adding call ID=")
                                                                              .append(callID).append(" and assistant =").append(asst)
                                                                              .append("to addRNATriedAssistantsList").toString());
                    }
                }
            }
        }


        /**  Removes a call from the RNA timeout list */
        public void removeRNATimeoutList(String callID)
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" removeRNATimeoutList() - removing call ID=")
                                                                  .append(callID).append(" from RNA timeout hash").toString());

            // Removal is gated on the same setting as adding, so while forwarding is disabled this
            // does nothing.
            if (MAData.isRNAFwdEnabled()) {
                synchronized (callIDToRNATimeout) {
                    if (running) {
                        callIDToRNATimeout.remove(callID);
                    }
                }
            }
        }

        
        public void removeRNATriedAssistantsList(String callID)
        {
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" removeRNATriedAssistantsList() - removing call ID=")
                                                                  .append(callID).append(" from RNA Tried Assistants hash").toString());

            if (MAData.isRNAFwdEnabled()) {
                synchronized (callIDToTriedAssistants) {
                    if (running) {
                        // Called both by getNextAvailableAssistant when candidates run out and
                        // through the static removeRNATriedAssistantsList.
                        callIDToTriedAssistants.remove(callID);
                    }
                }
            }
        }


        public boolean rnaTriedAssistantsListContains(String callID, Assistant asst)
        {
            // Hashtable.get and Vector.contains each lock their own object, so the lookup holds no
            // lock across both steps.
            Vector triedAssistants = (Vector)callIDToTriedAssistants.get(callID);
            if (null != triedAssistants && triedAssistants.contains(asst)) {
                return true;
            } else {
                return false;
            }
        }


        /** Main thread processing. */
        public void run()
        {

            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" run() - starting up").toString());

            boolean timeToAudit = false;
            try {
                while (running) {
                    try {
                        // Determine audit timeout
                        long timeToSleep;
                        // The redirect work below runs while this monitor is held, so adds and
                        // removes from other threads block until the pass ends. Lock order here is
                        // the timeout map, then the tried map inside getNextAvailableAssistant.
                        synchronized (callIDToRNATimeout) {
                            timeToSleep = -1; // -1 if there are no pending audits
                            long currentTime = System.currentTimeMillis();
                            for (Enumeration records = callIDToRNATimeout.keys(); records.hasMoreElements();) {
                                String callID = (String) records.nextElement();
                                RingingCallRecord record = (RingingCallRecord) callIDToRNATimeout.get(callID);
                                long remainingTime = record.rnaTimeout - currentTime;
                                if (remainingTime <= 0) {
                                    // Expired time so audit this entry
                                    if (trace.serviceDebugTraceEnabled())
                                        trace.serviceDebugTrace(new StringBuffer().append(this).append(" RNA timeout call ID=")
                                                                                          .append(callID).toString());

                                    // Removed before the redirect so an expired record is handled
                                    // once; the call gets a new deadline only if addRNATimeoutList
                                    // is called again for it.
                                    removeRNATimeoutList(callID);
                                    // May return null once every configured assistant has been
                                    // tried or none is available; the call is then left ringing
                                    // where it is.
                                    Assistant nextAssistant = record.getNextAvailableAssistant();
                                    if (null != nextAssistant) {
                                        if (trace.serviceDebugTraceEnabled())
                                            trace.serviceDebugTrace(new StringBuffer().append(this).append(" redirecting call ID=")
                                                                                              .append(callID).append(" to ")
                                                                                              .append(nextAssistant).toString());
                                        // A failed route is only traced: the call is not re-queued
                                        // and no other assistant is tried in this pass.
                                        if (!nextAssistant.routeToAsstLine(record.calledManager, record.calledManagerLine, record.ringingCall)) {
                                            if (trace.serviceDebugTraceEnabled())
                                                trace.serviceDebugTrace(new StringBuffer().append(this).append(" redirect call ID=").append(callID)
                                                                                                  .append(" to ").append(nextAssistant).append(" failed").toString());
                                        }

                                    }
                                } else if ((timeToSleep == -1) || (remainingTime < timeToSleep)) {
                                    // Smallest remaining time among records still pending; -1
                                    // stays if every record had expired or the map was empty.
                                    timeToSleep = remainingTime;
                                }
                            }
                        }

                        // Wait for next audit
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(new StringBuffer().append(this).append(" waiting for ").append(timeToSleep).toString());
                        // As in the audit thread, both outcomes loop back to recompute deadlines,
                        // and running is checked only at the loop head.
                        if (wakeCondition.waitTrue(timeToSleep)) {
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(new StringBuffer().append(this).append(" wait interrupted").toString());
                        } else {
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(new StringBuffer().append(this).append(" wait timeout").toString());
                        }
                    } catch (Exception me) {
                        trace.errorTrace(new StringBuffer().append(this).append(" sleep interrupted").append(me).toString());
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(me);
                    }
                }
            } finally {
                if (trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(new StringBuffer().append(this).append(" exiting").toString());
            }
        }


        /** Shutdown timeout thread */
        void shutdown()
        {
            if (running) {
                if (trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(new StringBuffer().append(this).append(" shutting down").toString());
                // From now on the add and remove methods of both maps are ignored.
                running = false;
                // Ends the current wait so the loop sees running is false without waiting out the
                // nearest deadline.
                wakeCondition.set();

                // Skips the join when shutdown runs on this thread itself, which would otherwise
                // block forever.
                if (!equals(Thread.currentThread())) {
                    // Only join to the thread if not the same thread
                    if (trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(new StringBuffer().append(this).append(" waiting for exit").toString());
                    try {
                        // Waits for run to return; if interrupted, shutdown returns anyway and the
                        // thread may still be running.
                        join();
                    } catch (InterruptedException ie) {
                    }
                }
            }
            if (trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(new StringBuffer().append(this).append(" finished shutting down").toString());
        }

    }
} // MAServiceImpl
