// Stand-in for the telephony (CTI) client library's CCNCallID: the id of one leg of a call (one
// call on one line).
package com.cisco.cti.client;

public class CCNCallID
{
    public int callManagerID;
    public int callLegID;

    public CCNCallID(int callManagerID, int callLegID)
    {
        this.callManagerID = callManagerID;
        this.callLegID = callLegID;
    }

    public boolean equals(Object o)
    {
        return o instanceof CCNCallID
            && ((CCNCallID) o).callManagerID == callManagerID
            && ((CCNCallID) o).callLegID == callLegID;
    }

    public int hashCode()
    {
        return callManagerID * 31 + callLegID;
    }

    public String toString()
    {
        return callManagerID + ":" + callLegID;
    }
}
