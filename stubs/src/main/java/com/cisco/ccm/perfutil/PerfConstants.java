// Stand-in for the platform performance-counter library's PerfConstants. The service names none of
// its constants, so the stand-in declares none.
package com.cisco.ccm.perfutil;

public interface PerfConstants
{
}
