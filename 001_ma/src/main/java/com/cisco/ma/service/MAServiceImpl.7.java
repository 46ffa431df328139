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
package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.tracing.CMLogFileTraceWriter;
import com.cisco.ccm.util.AutoResettingCondition;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;
import java.io.IOException;
import javax.servlet.http.HttpServlet;

public class MAServiceImpl extends HttpServlet
        implements AlarmConstants, PerfConstants {

    // Service traces...
    // The service TraceWriter is a CMLogFileTraceWriter named
    // MAData.getTraceFileName() + "_Service", attached to the default TraceModuleImpl
    public static TraceModuleImpl trace;
    // This is the dataChange trace/log
    public static ChangeLogTraceModuleImpl dataChangeTrace = null;

    /**
     * Read in the shown code only by the debug trace line that initializeService writes.
     */
    public String versionString;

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

    /**
     * Polls the local and peer server states and drives the server state machine.
     * Server state codes: 0 unknown, 1 uninit, 2 init, 3 standby, 4 active,
     * 5 to_active, 6 to_standby.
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
         * In the shown code this is only reset to the default when a peer read fails.
         */
        long pollInterval = DEFAULT_SERVER_POLL_INTERVAL; 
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
            int peerServerState = 0; 
            int localServerState = 0;
            int oldPeerServerState = 0;  
            int oldLocalServerState = 0;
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
                    if (localServerState == 1) {
                        peerServerState = 0;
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
                                peerServerState = 6;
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
                if (localServerState == 1) {
                    // Local Server is in Uninit State
                    service.goInit();
                }
                else if (localServerState == 2) {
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
                    if (peerServerState == 2) {
                        // Peer is also in Init State
                        if (MAData.IsPrimaryServer()) {
                            service.goActive();
                        }
                        else {
                            service.goStandby();
                        }     
                    }
                    else {
                        // Peer active (4) makes this server standby, and peer to_active (5) only
                        // waits. Peer to_standby, standby, unknown or uninit (6, 3, 0, 1) make
                        // this server go active.
                        if (peerServerState == 4) { // peer is active
                            service.goStandby();
                        }
                        else if (peerServerState == 5){
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                        }
                        else if (peerServerState == 6) {
                            service.goActive();
                        }
                        else if (peerServerState == 3) {
                            service.goActive();
                        }
                        else if (peerServerState == 0) { // peer state not known
                            service.goActive();
                        }
                        else if (peerServerState == 1) {
                            service.goActive();
                        }
                        else { // peer in unknown state
                            trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                        }
                    }
                }
                else if (localServerState == 4) {
                    // Local Server is in Active State
                    if (peerServerState == 2) {
                        // Peer in Init: this server stays active and leaves the peer to go
                        // standby.
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go standy");
                    }
                    else if (peerServerState == 4) { // peer is active too
                        // Both active: the primary holds and the backup steps down, so the pair
                        // settles on the primary as the active server.
                        if (MAData.IsPrimaryServer()) {                            
                            if (trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(this + " Wait for the peer (backup) server to go standby");
                        }
                        else
                            service.goStandby(); // backup becomes standby when primary is active
                    }
                    else if (peerServerState == 5 || peerServerState == 3 || peerServerState == 6
                            || peerServerState == 0 || peerServerState == 1) {
                        // nothing to do here
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == 5) {
                    // From to_active this server completes the move to active whenever the peer is
                    // not active or also moving to active.
                    if (peerServerState == 2 || peerServerState == 3 || peerServerState == 6 ||
                            peerServerState == 0 || peerServerState == 1) {
                        service.goActive();
                    }
                    else if (peerServerState == 4) {
                        // nothing to do here
                    }
                    else if (peerServerState == 5){
                        // Both moving to active: only the primary proceeds, and the backup waits.
                        if (MAData.IsPrimaryServer())
                            service.goActive();
                        else if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer (primary) server to go active");
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == 6) {
                    // From to_standby: if the peer is in Init or to_active, this server waits; if
                    // the peer is active, it goes standby; in every other valid case, since no
                    // peer is active, it goes active.
                    if (peerServerState == 2 || peerServerState == 5) {
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                    }
                    else if (peerServerState == 4) {
                        service.goStandby();
                    }
                    else if (peerServerState == 3 || peerServerState == 6 || peerServerState == 0
                            || peerServerState == 1) {
                        service.goActive();
                    }
                    else {
                        trace.errorTrace(this + " peer server state invalid = " + peerServerState);
                    }
                }
                else if (localServerState == 3) { // we are standby
                    // Standby never changes state here, even when the peer is reported as 6; it
                    // only logs while the peer is in Init or to_active.
                    if (peerServerState == 2 || peerServerState == 5) {
                        if (trace.serviceDebugTraceEnabled())
                            trace.serviceDebugTrace(this + " Wait for the peer server to go active");
                    }
                    else if (peerServerState == 4 || peerServerState == 3 || peerServerState == 6 
                            || peerServerState == 0 || peerServerState == 1) {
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
                setServerState(3);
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
                setServerState (2);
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
            setServerState (1);
        }

    }

}
