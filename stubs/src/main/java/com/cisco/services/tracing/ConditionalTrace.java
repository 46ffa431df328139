// Stand-in for the platform tracing library's ConditionalTrace: a trace that writes while enabled
// (enabled from creation until disable() is called).
package com.cisco.services.tracing;

public interface ConditionalTrace extends Trace
{
    boolean isEnabled();

    void enable();

    void disable();
}
