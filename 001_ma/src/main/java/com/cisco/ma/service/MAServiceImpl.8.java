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
package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.Condition;
import com.cisco.ccm.util.Token;
import com.cisco.emutil.EMUtil;
import com.cisco.ma.service.ldap.LDAPSearch;
import java.util.Enumeration;
import javax.servlet.http.HttpServlet;

/**
 * Static fields hold the shared runtime handles that activateService fills and deactivateService
 * clears. Instance fields hold the thread groups, queue and threads tied to this servlet object,
 * which MonitorThread reaches through its service reference.
 */
public class MAServiceImpl extends HttpServlet implements AlarmConstants, PerfConstants {

    /**
     * Passed as the third argument to MAData.setCTIOperationThreadGroup, together with the CTI
     * thread group and its size of 10.
     */
    public static int COUNTER_CTIOPERATION_THREADS = 1;

    /**
     * Every method here uses trace without a null check, so it must be assigned before
     * MonitorThread runs any transition.
     */
    public static TraceModuleImpl trace = null;
    /**
     * Created during activation and set to null as the last step of deactivateService;
     * HeartbeatThread receives it at construction.
     */
    private static ConnectionManager connManager;

    /**
     * Like the other helper-thread fields, this is null until activation starts it and is set back
     * to null after shutdown().
     */
    private static ConnectAuditThread connectAuditThread;

    private static VoiceMailThread voiceMailThread;

    private static ControlledDeviceAuditThread controlledDeviceAuditThread;

    /**
     * Signals the userCondition created in activateService; manager login threads start only after
     * the wait on that condition returns.
     */
    private static GetAllUserInfoDB getAllUserInfoDB;

    /**
     * Holds the three ManagerLogInThreads. It is destroyed and set to null on deactivation, so
     * every activation builds a fresh group.
     */
    private static MgrLogInThreadGroup mgrLogInThreadGroup;

    private static RingNoAnswerTimeoutThread ringNoAnswerTimeoutThread;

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

    /**
     * Guards every state transition. A method that cannot take the token skips its work and only
     * traces the refusal.
     */
    public static Token serverStateToken = new Token();

    /**
     * Created after the CTI pool; deactivateService calls uninitialize() on it and sets it to
     * null.
     */
    protected static LDAPSearch _ldapSearchHandle;

    /**
     * Built last in activation from the same CTI user name and password that the CTIProvider uses.
     */
    public static EMUtil emUtilHandle = null;

    /**
     * Holds whichever queue was assigned last. The two pool loops overwrite it on each pass,
     * activateService reloads it from a CTI thread for the routing endpoint, and deactivateService
     * sets it to null.
     */
    private BlockingQueue eventQueue;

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
     * Main Service Thread
     */
    static final class MonitorThread extends Thread {
        /**
         * Set by each transition: 1000 after a successful init, 60000 after a failed init or
         * activation, 10000 after goUninit or goDown, and half the desktop heartbeat after
         * goActive or goStandby (a heartbeat of 30000 gives 15000).
         */
        long pollInterval;

        /**
         * Reset to zero whenever a transition does its work; the failure paths of goInit and
         * goActive leave it unchanged.
         */
        int failedAttempts;

        /**
         * Outer servlet whose instance fields (thread groups, eventQueue, heartbeat and listening
         * threads) the transitions fill and clear.
         */
        private final MAServiceImpl service;

        MonitorThread(MAServiceImpl service) {
            this.service = service;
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
                        .setMaxPriority(10);
                // Each of the ten threads gets its own fresh BlockingQueue. eventQueue keeps only
                // the last one, which is why a thread's queue is fetched again further down.
                for (int i = 0; i < 10; i++) {
                    String threadName = "CTIOperationThread" + i;
                    service.eventQueue = new BlockingQueue();
                    EventThread eventThread = new EventThread(threadName,
                            service.ctiThreadGroup, service.eventQueue);
                    eventThread.start();
                }
                // Registers the CTI pool with MAData along with its size, 10, and
                // COUNTER_CTIOPERATION_THREADS.
                MAData.setCTIOperationThreadGroup(service.ctiThreadGroup,
                        10,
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
                    Thread[] threadList = new Thread[10];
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
                        .setMaxPriority(10);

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
                    for (int i = 0; i < 3; i++) {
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
                        .setMaxPriority(10);
                // create the event threads
                for (int i = 0; i < 10; i++) {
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
                setServerState(4);
            } catch (Exception ex) {
                trace.errorTrace("MAServiceImpl:goActive() - Exception: "
                        + ex.getMessage());
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(ex);
                }
                // State 6 is set before cleanup runs. It is one of the states from which goActive
                // will try to activate again.
                setServerState(6);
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
                Thread[] threadList = new Thread[3];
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

                Thread[] threadList = new Thread[10];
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

                Thread[] threadList = new Thread[10];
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
                    if (getServerState() == 1) {
                        service.initializeService();
                        pollInterval = 1000L;
                        failedAttempts = 0;
                    }
                    // Released whether or not the state was 1, so a call in any other state
                    // changes nothing except the token.
                    serverStateToken.reset();

                } catch (NotConfiguredException nce) {
                    pollInterval = 60000L;
                    serverStateToken.reset();
                    throw nce;
                } catch (InitFailedException e) {
                    pollInterval = 60000L;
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
                if (getServerState() == 4) {
                    deactivateService();
                    setServerState(6);
                }
                if (getServerState() == 2
                        || getServerState() == 5
                        || getServerState() == 6) {
                    service.uninitializeService();
                }
                pollInterval = 10000L;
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
                    if (getServerState() == 2
                            || getServerState() == 5
                            || getServerState() == 6) {
                        activateService();
                        pollInterval = MAData.getDesktopHeartbeat() / 2;
                        failedAttempts = 0;
                    }
                    serverStateToken.reset();
                } catch (InitFailedException fataleexc) {
                    pollInterval = 60000L;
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
                if (getServerState() == 2 || getServerState() == 4
                        || getServerState() == 6) {
                    deactivateService();
                    setServerState(5);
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
                if (getServerState() == 2
                        || getServerState() == 4
                        || getServerState() == 5) {
                    deactivateService();
                    setServerState(6);
                }
                pollInterval = 10000L;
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
}
