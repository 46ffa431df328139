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
package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.AutoResettingCondition;
import com.cisco.cti.client.ICCNCall;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public class MAServiceImpl
    extends HttpServlet
    implements AlarmConstants, PerfConstants

{


    /**
     * Shared by both nested thread classes for all tracing and must be non-null before any of
     * their methods runs; debug strings are only built after serviceDebugTraceEnabled() returns
     * true.
     */
    public static TraceModuleImpl trace;

    /** Thread waiting for connection pending timeouts */
    private static ConnectAuditThread connectAuditThread;

    /** Thread waiting for ring no answer forward timeouts */
    private static RingNoAnswerTimeoutThread ringNoAnswerTimeoutThread;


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

}
