// Stand-in for the telephony (CTI) client library's CCNCallForwardInformation: one forwarding
// setting of a line (type 0 = none, 1 = forward all).
package com.cisco.cti.client;

public class CCNCallForwardInformation
{
    private final int forwardType;
    private final String forwardDestination;

    public CCNCallForwardInformation(int forwardType, String forwardDestination)
    {
        this.forwardType = forwardType;
        this.forwardDestination = forwardDestination;
    }

    public int getForwardType()
    {
        return forwardType;
    }

    public String getForwardDestination()
    {
        return forwardDestination;
    }
}
