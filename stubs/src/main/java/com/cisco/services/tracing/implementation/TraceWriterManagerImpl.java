// Stand-in for the platform tracing library's TraceWriterManagerImpl: a thread-safe list of writers.
package com.cisco.services.tracing.implementation;

import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class TraceWriterManagerImpl implements TraceWriterManager
{
    private final CopyOnWriteArrayList<TraceWriter> writers = new CopyOnWriteArrayList<TraceWriter>();

    public TraceWriterManagerImpl()
    {
    }

    public void addTraceWriter(TraceWriter writer)
    {
        writers.addIfAbsent(writer);
    }

    public void removeTraceWriter(TraceWriter writer)
    {
        writers.remove(writer);
    }

    public TraceWriter[] getTraceWriters()
    {
        return writers.toArray(new TraceWriter[0]);
    }
}
