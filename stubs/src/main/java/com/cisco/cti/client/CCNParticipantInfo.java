// Stand-in for the telephony (CTI) client library's CCNParticipantInfo (a conference party). The
// service only passes it through callback signatures and reads none of its members.
package com.cisco.cti.client;

public class CCNParticipantInfo
{
}
