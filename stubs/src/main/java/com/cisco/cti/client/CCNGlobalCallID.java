// Stand-in for the telephony (CTI) client library's CCNGlobalCallID: the id of a call across all
// of its legs, kept when the call is redirected.
package com.cisco.cti.client;

public class CCNGlobalCallID
{
    public int callManagerID;
    public int callID;

    public CCNGlobalCallID(int callManagerID, int callID)
    {
        this.callManagerID = callManagerID;
        this.callID = callID;
    }

    public boolean equals(Object o)
    {
        return o instanceof CCNGlobalCallID
            && ((CCNGlobalCallID) o).callManagerID == callManagerID
            && ((CCNGlobalCallID) o).callID == callID;
    }

    public int hashCode()
    {
        return callManagerID * 31 + callID;
    }

    public String toString()
    {
        return callManagerID + "/" + callID;
    }
}
