// Stand-in for the telephony (CTI) client library's ICCNLineEvents: the line and call callbacks
// the stand-in delivers.
package com.cisco.cti.client;

public interface ICCNLineEvents
{
    void LineInService(ICCNLine line);
    void LineOutOfService(ICCNLine line, int reason);

    boolean getNewCallEventEnabled();
    void NewCall(ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                 int farEndpointCallManagerID, int farEndpointType, String mediaDeviceName, int mediaResourceId);

    boolean getExistingCallEventEnabled();
    void ExistingCall(ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData,
                      int farEndpointCallManagerID, int farEndpointType, int cause,
                      CCNParticipantInfo[] conferenceParties, String mediaDeviceName, int mediaResourceId,
                      boolean mediaTransmitActive, boolean mediaReceiveActive, boolean holdReversionDelivered);

    boolean getCallStateChangedEnabled();
    void CallStateChanged(ICCNCall call, ICCNCallInfo callInfo, int state, int cause,
                          String fwdDestinationAddress, String mediaDeviceName, int mediaResourceId);

    void CallClosed(ICCNCall call, CCNCallID callID, CCNGlobalCallID globalCallID, int reason);

    boolean getCallPartyInfoChangedEnabled();
    void CallPartyInfoChanged(ICCNCall call, ICCNCallInfo callInfo, boolean callingPartyChanged,
                              boolean calledPartyChanged, int farEndPointType);

    boolean getGlobalCallIDChangedEnabled();
    void GlobalCallIDChanged(ICCNCall call, ICCNCallInfo callInfo, CCNGlobalCallID oldID, CCNGlobalCallID newID);

    boolean getTransferEndedEventEnabled();
    void LineTransferEndedEvent(ICCNLine line, int transactionID, boolean success, boolean remoteInUse,
                                ICCNCall[] idleCalls);

    boolean getConferenceEndedEventEnabled();
    void LineConferenceEndedEvent(ICCNLine line, int transactionID, boolean success, boolean remoteInUse,
                                  ICCNCall[] idleCalls);

    void PlayDTMFComplete(ICCNCall call, int completionID, int result);
}
