// Stand-in for the telephony (CTI) client library's CTITraceModule: the library's trace switches
// and the writers its trace goes to.
package com.cisco.cti.client;

import com.cisco.services.tracing.TraceWriterManager;
import com.cisco.services.tracing.implementation.TraceWriterManagerImpl;

public class CTITraceModule
{
    private final TraceWriterManager traceWriterManager = new TraceWriterManagerImpl();
    boolean ctiDebug, ctiImplDebug, info, miscDebug, protocolDebug, warning;

    public CTITraceModule(String name, Object unused1, Object unused2, CtiClientProperties properties)
    {
    }

    public TraceWriterManager getTraceWriterManager()
    {
        return traceWriterManager;
    }

    /**
     * Only stored, never read here; in the library these switches turn its trace on and off.
     */
    public void setCtiDebugTrace(boolean on)      { ctiDebug = on; }
    public void setCtiImplDebugTrace(boolean on)  { ctiImplDebug = on; }
    public void setInfoTrace(boolean on)          { info = on; }
    public void setMiscDebugTrace(boolean on)     { miscDebug = on; }
    public void setProtocolDebugTrace(boolean on) { protocolDebug = on; }
    public void setWarningTrace(boolean on)       { warning = on; }
}
