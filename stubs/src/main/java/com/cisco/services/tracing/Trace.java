// Stand-in for the platform tracing library's Trace: a trace that always writes.
package com.cisco.services.tracing;

public interface Trace
{
    void setDefaultMnemonic(String mnemonic);

    void println(String message);

    void println(String mnemonic, String message);
}
