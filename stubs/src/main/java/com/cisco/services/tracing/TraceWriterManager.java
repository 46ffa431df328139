// Stand-in for the platform tracing library's TraceWriterManager: the writers a module writes to.
package com.cisco.services.tracing;

public interface TraceWriterManager
{
    void addTraceWriter(TraceWriter writer);

    void removeTraceWriter(TraceWriter writer);

    /** The writers at this moment; never null, may be empty. */
    TraceWriter[] getTraceWriters();
}
