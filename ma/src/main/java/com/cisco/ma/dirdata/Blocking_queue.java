package com.cisco.ma.dirdata;

import java.util.LinkedList;

/**
 * Unbounded FIFO whose dequeue() waits for an item. After close(), waiting and later dequeue()
 * calls throw Closed. The queue's own monitor guards it, so callers may hold it around is_empty().
 */
public class Blocking_queue
{
    public static class Closed extends RuntimeException
    {
        Closed()
        {
            super("Tried to access a closed Blocking_queue");
        }
    }

    private final LinkedList elements = new LinkedList();
    private boolean closed = false;

    public synchronized boolean is_empty()
    {
        return elements.isEmpty();
    }

    public synchronized void enqueue(Object newElement)
    {
        if (closed)
            throw new Closed();
        elements.addLast(newElement);
        notify();
    }

    public synchronized Object dequeue() throws InterruptedException
    {
        while (elements.isEmpty())
        {
            if (closed)
                throw new Closed();
            wait();
        }
        return elements.removeFirst();
    }

    public synchronized void close()
    {
        closed = true;
        elements.clear();
        notifyAll();
    }
}
