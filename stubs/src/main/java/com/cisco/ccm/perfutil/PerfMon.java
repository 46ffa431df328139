// Stand-in for the platform performance-counter library's PerfMon: counters kept in memory. The
// constructor's argument (the service passes 0) names the counter object instance; one PerfMon holds
// the counters of one instance.
package com.cisco.ccm.perfutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerfMon
{
    private final Map<Integer, Integer> counters = new ConcurrentHashMap<Integer, Integer>();

    public PerfMon(long instance)
    {
    }

    public void setIntValueOfCounter(int counterId, int value)
    {
        counters.put(counterId, value);
    }
}
