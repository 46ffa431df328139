// Stand-in for the telephony (CTI) client library's CtiClientProperties: the settings object the
// service hands to the library's trace module. The stand-in reads none of the settings.
package com.cisco.cti.client;

public interface CtiClientProperties
{
}
