// Stand-in for the platform configuration-database library's TraceParamsListener: told the trace
// parameters of a service that changed.
package com.cisco.ccm.database;

import java.util.Properties;

public interface TraceParamsListener
{
    void traceParamsChanged(int appID, Properties traceParams);
}
