// Stand-in for the platform tracing library's TraceManager: hands out the traces of one module.
package com.cisco.services.tracing;

public interface TraceManager
{
    void addSubFacilities(String[] subFacilities);

    Trace getUnconditionalTrace(int level);

    ConditionalTrace getConditionalTrace(int level);

    ConditionalTrace getConditionalTrace(String subFacility, int level);
}
