// Stand-in for the platform tracing library's TraceModule: the module that registers for tracing.
package com.cisco.services.tracing;

public interface TraceModule
{
    /** The name written with each trace line of the module. */
    String getTraceModuleName();
}
