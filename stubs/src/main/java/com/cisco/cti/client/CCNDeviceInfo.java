// Stand-in for the telephony (CTI) client library's CCNDeviceInfo. The service only names it in
// two provider callbacks it leaves empty.
package com.cisco.cti.client;

public class CCNDeviceInfo
{
}
