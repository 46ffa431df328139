/*
 * Takes items from a shared BlockingQueue on its own thread and passes each one to deliver.
 * deliver either writes a protocol Message to a client socket or runs a queued CTI operation
 * through its executor. The thread runs at maximum priority. It loops until stopRunning clears the
 * running flag and interrupts the thread, which also wakes a take that is blocked waiting for an
 * item.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.MessageOutputStream;
import com.cisco.ma.service.cti.CTIOperationExecutor;

import java.io.IOException;
import java.net.Socket;

public class EventThread extends Thread
{
    BlockingQueue  queue          = null;
    /**
     * client and out are replaced on every socket delivery, so they hold only the socket and
     * stream used last.
     */
    Socket         client         = null;
    MessageOutputStream     out             = null;
    /**
     * Checked once per loop pass. A thread blocked in take only notices the cleared flag after the
     * interrupt from stopRunning wakes it.
     */
    private boolean running        = true;
    
    public EventThread(String threadName, ThreadGroup threadGroupName, BlockingQueue queue)
    {
        super(threadGroupName, threadName);
        this.queue = queue;
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
             MAServiceImpl.trace.serviceDebugTrace(this + " EventThread()");
        
        this.setPriority(Thread.MAX_PRIORITY);
    }
    
    public String toString()
    {
        return "[EventThread:" + this.getName() + "]";
    }

    public void run() 
    {
        try
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(this + " run() - starting");
            
            while (this.isRunning())
            {
                try
                {
                    Object msg = null;

                    synchronized(queue)
                    {
                        // Blocks until an item arrives; an interrupt makes take throw
                        // InterruptedException instead.
                        msg = queue.take();
                    }
                    
                    // A null item is skipped rather than handed to deliver.
                    if (msg == null)
                        continue;
                        
                    deliver(msg);
                }
                catch (InterruptedException ex1)
                {
                    // Rethrown so it reaches the outer handler and ends the loop; otherwise the
                    // generic catch below would log it and keep looping.
                    throw ex1;
                }
                catch (Exception ex2)
                {
                    // Any other failure while handling one item is logged, and the loop moves on
                    // to the next item.
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(this + " caught exception -" + ex2.getMessage());
                        MAServiceImpl.trace.serviceDebugTrace(ex2);
                    }
                }
            }
        }
        catch (InterruptedException x)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(this + " run() - exiting");
                MAServiceImpl.trace.serviceDebugTrace(x);
            }
        }
        catch (Exception exc)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(this + " run() - exiting");
                MAServiceImpl.trace.serviceDebugTrace(exc);
            }
        }
        
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " run() - exiting");
    }

    /**
     * Expects an EventQueueObject. An MA item is written to its connection's socket; any other
     * item is treated as a CTI operation and run on its executor.
     */
    private void deliver(Object obj)
    {
        EventQueueObject object = (EventQueueObject)obj;
        if (object.isMAQueueObject())
        {
            try
            {
                client = object.connection.getSocket();
                // A new MessageOutputStream wraps the socket stream for each message, and flush
                // sends the message before the sent timer is reset.
                out = new MessageOutputStream(client.getOutputStream());
                Message message = object.message;
                out.write(message);
                out.flush();

                // HeartbeatThread reads this timer to decide when a heartbeat is due. It is reset
                // only after a successful write, so an IOException leaves the old value in place.
                object.connection.setLastMessageSentTimer();
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(this 
                        + " deliver() - Sent message, messageID=" 
                        + message.getMessageID()
                        + " to client " 
                        + object.connection.getUser());
            }
            catch (IOException e)
            {
                // The failure is logged and not rethrown, so the message is dropped and the thread
                // keeps running.
                MAServiceImpl.trace.errorTrace(this 
                    + "deliver() - Exception while sending message, messageID=" 
                    + object.message.getMessageID()
                    + " to client " 
                    + object.connection.getUser()
                    + " - " 
                    + e.getMessage());
            }            
        }
        else
        {
            CTIOperationExecutor ctiOperationExecutor = ((EventQueueObject)obj).getCTIOperationExecutor();
            QueuableOperation queuableOperation = ((EventQueueObject)obj).getQueuableOperation();
            Message message = ((EventQueueObject)obj).getMessage();
            boolean sendKeyInactiveMessage = ((EventQueueObject)obj).getSendKeyInactiveMessage();

            // The first branch that fits wins. A message, when present, takes precedence over the
            // inactive flag. For example, a null message with the flag false falls through to the
            // plain execute(op). If the executor or the operation is null, nothing runs.
            if (ctiOperationExecutor != null && queuableOperation != null && message != null)
            {
                ctiOperationExecutor.execute(queuableOperation, message);
            }            
            else if (ctiOperationExecutor != null && queuableOperation != null && sendKeyInactiveMessage)
            {
                ctiOperationExecutor.execute(queuableOperation, sendKeyInactiveMessage);
            }
            else if (ctiOperationExecutor != null && queuableOperation != null)
            {
                ctiOperationExecutor.execute(queuableOperation);
            }
        }
    }
    
    public BlockingQueue getQueue()
    {
        return queue;
    }

    boolean isRunning()
    {
        return running;
    }

    /**
     * Clears the flag first, then interrupts, so the woken thread sees running as false and leaves
     * the loop.
     */
    public void stopRunning()
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " stopRunning() - shutting down");
        
        running = false;
        interrupt();
    }
}
