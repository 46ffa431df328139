/*
 * For each connection that has a user, queues a HeartbeatMessage once heartbeatInterval has passed
 * since the last message was sent to it. It logs the user out once nothing has been received for
 * heartbeatInterval plus tolerance. Heartbeats go on the connection's event queue as
 * EventQueueObjects, and the sent timer is reset as soon as one is queued. After each pass the
 * thread sleeps until the nearest send or receive deadline across all connections, never longer
 * than heartbeatInterval.
 */
package com.cisco.ma.service;

import com.cisco.ma.service.client.protocol.HeartbeatMessage;
import com.cisco.ma.service.client.protocol.Message;

public class HeartbeatThread extends Thread
{
    /**
     * volatile so that the write in shutdown is seen by the loop. shutdown does not interrupt, so
     * the thread stops only after its current sleep ends.
     */
    volatile boolean running = true;
    long timeToSleep;
    long heartbeatInterval;
    long tolerance;
    ConnectionManager connManager = null;
    
    public HeartbeatThread(long heartbeatInterval, ConnectionManager connManager)
    {
        this.heartbeatInterval = heartbeatInterval;
        // tolerance equals the interval, so a user is logged out after twice the interval of
        // silence: with 30000 ms, after 60000 ms.
        this.tolerance = heartbeatInterval;
        this.connManager = connManager;
    }
    
    public String toString()
    {
        return "[HeartbeatThread]";
    }

    public void run() 
    {
        Connection connectionArray[];
        while (running)
        {
            //
            // Send a heartbeat message to registered clients if
            // it has been longer than the specified hearbeatInterval
            // since we last sent to that client.  
            //
            // If it has been more than the tolerance greater than 
            // the specified heartbeatInterval since we have seen a 
            // messgae from the client, then assume that the client is
            // dead and log them out.
            //
            connectionArray = ConnectionManager.getConnections();
	    long heartbeatInterval = this.heartbeatInterval;
            long sleepForSend = heartbeatInterval;
            long sleepForReceive = heartbeatInterval;
            timeToSleep = heartbeatInterval;
            for (int i=0; i<connectionArray.length; i++)
            {
                try
                {
                    if (connectionArray[i] == null)
                        continue;
                    
                    if (connectionArray[i].getUser() == null)
                        continue;

                    //
                    // Time to send a heartbeat message?
                    //
                    long lastMessageSentTimer = connectionArray[i].getLastMessageSentTimer();
                    // Time left until a heartbeat is due. With a 30000 ms interval and the last
                    // send 10000 ms ago, this gives 20000; zero or less means one is due now.
                    long timeToSendHeartbeat = this.heartbeatInterval - (System.currentTimeMillis() - lastMessageSentTimer);
                    if (timeToSendHeartbeat <= 0)
                    {
                        Message message = new HeartbeatMessage();
                        EventQueueObject object = new EventQueueObject(connectionArray[i], message); 
                                        
                        connectionArray[i].getEventQueue().put(object);
                        // Reset on queuing, so the next pass does not queue a second heartbeat
                        // before the first is written; EventThread resets it again after writing.
                        connectionArray[i].setLastMessageSentTimer();
                        sleepForSend = this.heartbeatInterval;
                    }
                    else
                        sleepForSend = timeToSendHeartbeat;
                    
                    //
                    // Should the client be terminated?
                    //
                    long lastMessageReceivedTimer = connectionArray[i].getLastMessageReceivedTimer();
                    long receivedTimeElapsed = System.currentTimeMillis() - lastMessageReceivedTimer;
                    // Once the user is logged out, this connection's receive wait is set back to
                    // the full interval plus tolerance.
                    if (receivedTimeElapsed >= (this.heartbeatInterval + this.tolerance))
                    {
                        //
                        // Log out client
                        //
                        Assistant user = (Assistant)connectionArray[i].getUser();
                        MAServiceImpl.trace.errorTrace(this + " run() - missed a heartbeat from client. Logging out user: " + user.getName());
                        user.desktopLogout();
                        sleepForReceive = this.heartbeatInterval + this.tolerance;
                    }
                    else
                        sleepForReceive = (this.heartbeatInterval + this.tolerance) - receivedTimeElapsed;
                    
                    // Takes the nearer of the two deadlines for this connection. With the send due
                    // in 20000 ms and the last receive 50000 ms ago (deadline 60000), the wait is
                    // 10000.
                    sleepForReceive = Math.min(sleepForSend, sleepForReceive);
                    timeToSleep = Math.min(timeToSleep, sleepForReceive);
                    
                }
                catch (Exception me)
                {
                    // A failure on one connection is logged, and the remaining connections are
                    // still checked.
                    MAServiceImpl.trace.errorTrace(this + " run() - Exception caught" + me);
                }        
            }
            
            //
            // Sleep for the duraction of the shortest time until next send or receive
            //
            try
            {
                Thread.sleep(timeToSleep);
            }
            catch (Exception me)
            {
                // An interrupted sleep is logged only; the loop continues while running is true.
                MAServiceImpl.trace.errorTrace(this + " run() - sleep interrupted" + me);
            } 
        }
    }
    
    public void shutdown()
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " shutdown() - shutting down");
        
        running = false;
    }
}
