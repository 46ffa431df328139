// Stand-in for the platform tracing library's TraceWriter: a destination of trace lines.
package com.cisco.services.tracing;

public interface TraceWriter
{
    /** Writes one trace line; a closed writer ignores it. */
    void println(String text);

    void close();
}
