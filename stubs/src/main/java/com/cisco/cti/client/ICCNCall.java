// Stand-in for the telephony (CTI) client library's ICCNCall: one leg of a call, on one line.
package com.cisco.cti.client;

public interface ICCNCall
{
    CCNCallID getCallID();
    CCNGlobalCallID getGlobalCallID();
    String getLineName();
    String getDeviceName();
    int getState();
    ICCNCallInfo getInfo() throws CCNException;
    boolean isRemoteInUse();
    boolean isPrivacyOn();

    void Accept(String mediaDeviceName, int mediaResourceId) throws CCNException;
    void Answer(boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort,
                String mediaDeviceName, int mediaResourceId) throws CCNException;
    void Disconnect() throws CCNException;
    void Hold() throws CCNException;
    void Retrieve(boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort) throws CCNException;
    void Redirect(String destinationAddress, boolean mode, int callingSearchSpace, int calledAddressOption,
                  int redirectReason, String preferredOriginalCalledParty, String modifiedCallingParty,
                  int modifiedCallingPartyOption, String facCode, String cmcCode) throws CCNException;
    void BlindTransfer(CCNGlobalCallID globalCallID, String callingAddress, String destAddress,
                       byte[] userData) throws CCNException;
    void SetupTransfer(CCNGlobalCallID globalCallID, String callingAddress, String destAddress, byte[] userData,
                       boolean rtpDestinationSpecified, boolean mediaTerminated, byte[] rtpDestAddress,
                       int rtpDestPort) throws CCNException;
    void CompleteTransfer(ICCNCall consultCall) throws CCNException;
    /** otherCall may be null: then the other call on the same line is taken. */
    void DirectTransfer(ICCNCall otherCall) throws CCNException;
    void SetupConference(CCNGlobalCallID globalCallID, String callingAddress, String destAddress, byte[] userData,
                         boolean rtpDestinationSpecified, byte[] rtpDestAddress, int rtpDestPort) throws CCNException;
    void CompleteConference(ICCNCall consultCall) throws CCNException;
    /** Null entries are skipped. */
    void Join(ICCNCall[] otherCalls) throws CCNException;
    void PlayDTMF(String digits, int mode, int duration) throws CCNException;
}
