/*
 * Runs a one-shot watchdog. After start, run waits on wakeCondition for timeoutInterval. If the
 * wait ends by timeout while the CTI provider is not in service, it raises an alarm and calls
 * MAServiceImpl.goDown. shutdown sets the condition so that run returns early without checking the
 * provider, then joins the thread. The provider reference and the interval are fixed by the
 * constructor.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.AutoResetCondition;

/** Takes the service down if the CTI provider is not in service once the timeout has passed. */

public class CTIProviderTimeoutThread extends Thread
{
    /**
     * Set only by shutdown; whether it is set decides if run treats the wait as cut short or as
     * timed out.
     */
    final AutoResetCondition wakeCondition = new AutoResetCondition();
    long timeoutInterval;
    /**
     * Guards shutdown so that the condition is set and the join done once; later calls only write
     * the finishing trace.
     */
    boolean running = true;
    CTIProvider ctiProvider;

    public CTIProviderTimeoutThread(long timeoutInterval, CTIProvider ctiProvider)
    {
        this.timeoutInterval = timeoutInterval;
        this.ctiProvider = ctiProvider;
    }

    public String toString()
    {
        return "[CTIProviderTimeoutThread]";
    }

    public void run()
    {
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace(this + " run() - starting up - waiting for " + timeoutInterval);
        }

        // wait for the condition - it is set when the thread is shut down before the timeout
        if(wakeCondition.waitTrue(timeoutInterval))
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(this + " run() - wait interrupted");
            }
        }
        else
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(this + " run() - wait timeout");
            }
            // The provider is checked only after a full timeout; if it came into service in time,
            // the thread just exits.
            if(! ctiProvider.isInService())
            {
                if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace(this + " run() - did'nt get CTIProvider after time : " + timeoutInterval
                            + " moving the service to down() state ");
                }
                MAServiceImpl.sendAlarm("IPMAApplicationError", " Could not connect to CTI Manager after time :" + timeoutInterval 
                        + " millisec. IPMA Service will be stopped.");
                MAServiceImpl.goDown();
            }
        }

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace(this + " run() - exiting");
        }
    }

    public void shutdown()
    {
        if(running)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(this + " shutdown() - shutting down");
            }

            running = false;
            wakeCondition.set();
            // A thread that joins itself would block forever, so the join is skipped when shutdown
            // is called on this thread.
            if(! this.equals(Thread.currentThread()))
            {
                if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace(this + " shutdown() - waiting for exit");
                }

                try
                {
                    // Blocks until run returns; an interrupt ends the wait early and is ignored.
                    join();
                }
                catch(InterruptedException e)
                {
                }
            }
        }

        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace(this + " shutdown() - finished shutting down");
        }
    }
}
