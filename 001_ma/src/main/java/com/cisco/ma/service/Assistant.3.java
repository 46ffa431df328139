package com.cisco.ma.service;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNLine;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.service.client.protocol.AssistantDataRequest;
import com.cisco.ma.service.client.protocol.AssistantDataResponse;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.CallDroppedEvent;
import com.cisco.ma.service.client.protocol.CallPrivacyChangedEvent;
import com.cisco.ma.service.client.protocol.FailureEvent;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.LineOutOfServiceEvent;
import com.cisco.ma.service.client.protocol.ManagerDataRequest;
import com.cisco.ma.service.client.protocol.ManagerDataResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.NewCallEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Server-side state for one assistant user. It keeps the assistant's call map, client connection,
 * assistant lines and primary lines, and turns CTI events and client requests into protocol
 * messages.
 */
public abstract class Assistant extends User {

  /**
   * Keyed by the client call ID. CallClosed removes entries and updateActiveCallsToConsole replays
   * them to the client.
   */
  protected CallMap callMap = null;
  private Connection connection = null;
  protected AssistantLines assistantLines;
  protected Vector primaryLines;
  /**
   * Set as a side effect of getPrimaryLines(). It stays null until that method has found at least
   * one line.
   */
  private String primaryDN = null;

  /**
   * Collects the lines of the device that are neither assistant lines nor the
   * intercom line. The line with the lowest instance becomes the primary DN.
   */
  private Vector getPrimaryLines() {
    // If the device lookup or enumeration throws, the lines collected so far are still returned.
    // primaryDN keeps whatever it held before.
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " getPrimaryLines()");
    Vector primaryLineNames = new Vector();
    try {
      int instance, min = Integer.MAX_VALUE;
      ICCNDevice device = ctiProvider.createDevice(deviceName);
      Enumeration lines = device.EnumerateLines();
      while (lines.hasMoreElements()) {
        ICCNLine line = (ICCNLine) lines.nextElement();
        String lineName = line.getName();
        // Assistant lines and the intercom line are excluded here. Every other line on the device
        // counts as primary.
        if (!assistantLines.isAsstLine(lineName)
            && !lineName.equals(getIntercomDN())) {
          primaryLineNames.addElement(lineName);
          if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace(this + " getPrimaryLines() - line="
                                        + lineName + " is a primary line");
        }
        // The instance check runs for every line, including assistant and intercom lines. So
        // primaryDN is the lowest-instance line of the whole device, not just of the primary set.
        instance = line.getInstance();

        // Strict less-than means that on equal instances the first line enumerated wins.
        if (instance < min) {
          min = instance;
          primaryDN = lineName;
        }
      }
    } catch (Exception e) {
      MAServiceImpl.trace.errorTrace("Exception while getting the lines on device "
                           + deviceName + " " + e);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
    }
    return primaryLineNames;
  }

  /**
   * CTIEventHandler -- CallClosed() -- reports the dropped call to the client,
   * removes it from the call map and notifies the manager.
   */
  public void CallClosed(ICCNCall call, CCNCallID ccnCallID,
      CCNGlobalCallID ccnGlobalCallID, int reason) {

    // The line name is only used for tracing. The message below reads the call again.
    String lineName = call.getLineName();
    String callID = getClientCallID(call, ccnCallID);

    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " CallClosed() - "
                                  + "line=" + lineName + " callID=" + callID);

    // Tell the manager so that he can build the assistantcallmap.
    if (isLoggedIn()) {
      if (connection != null)
        connection.sendMessage(new CallDroppedEvent(call.getDeviceName(), call
            .getLineName(), callID, call.isRemoteInUse(), call.isPrivacyOn()));
      // Removal does not depend on a connection, so the map is cleaned even when no client is
      // attached.
      callMap.removeCall(callID);
      // The manager uses this to keep its assistant call map in step.
      notifyManagerCallClosed(call, ccnCallID);
    }
  }

  /**
   * CTIEventHandler -- LineTransferEndedEvent -- fired when a transfer ends.
   */
  public void LineTransferEndedEvent(ICCNLine line, int transactionID,
      boolean success, boolean bRemoteInUse, ICCNCall[] idleCalls) {

    success = false; 
    if (success != false) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " LineTransferEndedEvent()"
                                    + " - line=" + line.getName()
                                    + " Transfer failed - sending message "
                                    + "to the client");
      }
      if (connection != null) {
        connection.sendMessage(new FailureEvent(this.getDeviceName(), line
            .getName(), 2));
      }

    }
  } // end LineTransferEndedEvent()

  /**
   * CTIEventHandler -- LineConferenceEndedEvent() -- fired when a conference ends.
   */
  public void LineConferenceEndedEvent(ICCNLine line, int transactionID,
      boolean success, boolean bRemoteInUse, ICCNCall[] idleCalls) {

    success = false; 

    if (success != false) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " LineConferenceEndedEvent()"
                                    + " - line=" + line.getName()
                                    + " Transfer failed - sending message "
                                    + "to the client");
      }
      if (connection != null) {
        connection.sendMessage(new FailureEvent(this.getDeviceName(), line
            .getName(), 3));
      }

    }

  } // end LineConferenceEndedEvent()

  /**
   * CTIEventHandler -- CallPrivacyChangedEvent
   */
  public void CallPrivacyChangedEvent(ICCNCall call, String callingParty,
      String callingPartyName, String calledParty, String calledPartyName,
      String unModifiedCallingParty, String unModifiedCalledParty, int reason,
      boolean callingPi, boolean callingNamePi, boolean calledPi,
      boolean calledNamePi) {
    String lineName = call.getLineName();
    String callID = getClientCallID(call);

    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this + " CallPrivacyChangedEvent() - "
                                  + "line=" + lineName + " callID=" + callID);

    if (isLoggedIn()) {
      if (connection != null) {
        connection.sendMessage(new CallPrivacyChangedEvent(call
            .getDeviceName(), call.getLineName(), callID, call.isPrivacyOn()));
      }
    } // end if
  }

  /**
   * Prints a named value to the init trace.
   */
  public void debugStringArray(String name, String value) {
    // A null value is printed as an empty line rather than the text "null".
    if (value == null) {
      value = "";
    }

    MAServiceImpl.initTracePrintln(name + ": ");
    MAServiceImpl.initTracePrintln(value);
    MAServiceImpl.initTracePrintln("\n");
  }

  /**
   * handleDesktopLogin
   */
  public void desktopLogin(Connection connection) {
    // Only flags are set here. Lines are opened later by handleAssistantInitCompleteRequest.
    setDesktopAuthenticated(true);
    setLoggedIn(true);
  }
  
  /**
   * handlephoneLogin
   */
  public void phoneLogin() {
    // Phone login also marks the assistant as available. Desktop login does not.
    setphoneAuthenticated(true);
    setLoggedIn(true);
    setIsAvailable(true);
    
    // Lookup failures are only traced and login goes on regardless.
    try {
      MAData.getUser(userID);
    } catch (MADataException ex) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "MADataException, GetUser()");
    } catch (UserNotFoundException ex) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "UserNotFoundException, GetUser()");
    }

    // With no client connection, handleAssistantInit swallows line-open failures. This catch then
    // fires only when a desktop connection also exists.
    try {
      handleAssistantInit();
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " Asst phoneLogin() - "
            + "MADataException while opening assistant lines on a phone");
    }
  }
  

  /**
   * handleAsstAuthenticateRequest
   */
  public void handleAsstAuthenticateRequest(int sequenceNumber, String userID,
      String password) {
    Message message = null;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleAsstAuthenticateRequest()");

    boolean authenticate = false;
    // A directory failure leaves authenticate false. The client then gets the same failure
    // response as for a wrong password.
    try {
      authenticate = authenticateWithPassword(userID, password);
    } catch (MADirException me) {
      MAServiceImpl.trace.errorTrace(this + " handleAsstAuthenticateRequest() - "
                           + "Caught MADirException while Authenticating Assistant" + me);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(me);
    }

    if (authenticate) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "authenticated");

      setDesktopAuthenticated(true);
      setLoggedIn(true);

      // The response goes out before the connection is registered with ConnectionManager and taken
      // off the connect audit list.
      connection.sendMessage(new AuthenticateResponse(sequenceNumber));
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "starting heartbeat thread");
      ConnectionManager.addConnection(connection);
      MAServiceImpl.removeConnectAuditList(this);
    } else { // authenticateWithPassword returned false
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "failed authentication");
      // Error code 2 with this text is what the client sees for any failed authentication.
      connection.sendMessage(new FailureResponse(sequenceNumber,
          2,
          "authenticationNotVerifiedError"));
    }
  }

  /**
   * handleAsstphoneAuthenticateRequest
   */
  public boolean handleAsstphoneAuthenticateRequest(String userID, String pin) {
    Message message = null;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(" Phone REQUEST -- " + this
                                  + " handleAsstphoneAuthenticateRequest()");

    boolean authenticate = false;
    try {
      // A directory failure counts as a failed PIN check. The caller only sees false.
      authenticate = authenticateWithPin(userID, pin);
    } catch (MADirException me) {
      MAServiceImpl.trace.errorTrace(this + " handleAsstphoneAuthenticateRequest() - "
                           + "Caught MADirException while Assistant phone authentication" + me);
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(me);
    }

    if (authenticate) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstphoneAuthenticateRequest() - "
                                    + "authenticated");
      // phoneLogin opens the lines. The caller gets true even if opening them failed.
      phoneLogin();
      return true;
    } else { // authenticateWithPin returned false
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(this + " handleAsstAuthenticateRequest() - "
                                    + "failed authentication");
      return false;
    }
  }

  /**
   * Answers the client with the assistant's own configuration: lines, intercom, divert target,
   * languages and shared-line flag.
   */
  public void handleAssistantDataRequest(AssistantDataRequest request) {
    int sequenceNumber = request.sequenceNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleAssistantDataRequest()");

    // lots of data to send to the client.
    primaryLines = getPrimaryLines();
    // The array is sized from the Vector, so the copy loop below fills it exactly.
    String[] primaryLineNumbers = new String[primaryLines.size()];
    Enumeration enumeration = primaryLines.elements();
    int i = 0;
    while (enumeration.hasMoreElements()) {
      primaryLineNumbers[i] = (String) enumeration.nextElement();
      ++i;
    }

    int numberOfPrimaryLines = primaryLineNumbers.length;

    String[] asstLineNumbers = assistantLines.getAsstLineNumbers();
    int numberOfAsstLines = asstLineNumbers.length;
    // Copy the information to the proxy
    connection.sendMessage(new AssistantDataResponse(sequenceNumber, this
        .getUserID(), this.getName(), this.getDeviceName(), this
        .getIntercomDN(), numberOfAsstLines, asstLineNumbers,
        numberOfPrimaryLines, primaryLineNumbers, this.getImmediateDivertTarget()
            .getTargetType(), this.getImmediateDivertTarget()
            .getTargetNumber(), this.getLanguage(2),
        this.getLanguage(1), this.isSharedLineAssistant()));
  }

  /**
   * Function: getAsstLine
   */
  public AsstLine getAsstLine(String lineNumber) {

    return assistantLines.getAsstLineForAsstLineNumber(lineNumber);

  }

  /**
   * handleManagerDataRequest
   */
  public void handleManagerDataRequest(ManagerDataRequest request) {
    int sequenceNumber = request.sequenceNumber;
    String asstLineNumber = request.lineNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " handleManagerDataRequest()" + " - for assistant Line ="
                                  + asstLineNumber);

    AsstLine asstLine = assistantLines
        .getAsstLineForAsstLineNumber(asstLineNumber);
    // An unknown assistant line and a line without a manager both get error code 1, with different
    // texts.
    if (asstLine != null) {
      Manager manager = asstLine.getManager();
      if (manager != null) {
        String managerID = manager.getUserID();
        String managerName = manager.getName();
        String deviceName = manager.getDeviceName();
        String intercomDN = manager.getIntercomDN();
        String managerLineNumber = asstLine.getMgrLine();
        int numberOfAssistants = 0;

        Vector configuredAssistantsUserIDs = manager
            .getConfiguredAssistantsUserIDs();
        // Both arrays are sized to the configured count. Entries are filled only for users whose
        // lookup succeeds.
        String[] userIDs = new String[configuredAssistantsUserIDs.size()];
        String[] userNames = new String[configuredAssistantsUserIDs.size()];

        // Collect the user IDs and names of the configured assistants.
        int i = 0;
        String userID;
        Assistant asst;
        String userName;

        Enumeration e = configuredAssistantsUserIDs.elements();
        while (e.hasMoreElements()) {
          userID = (String) e.nextElement();
          asst = null;
          try {
            // The first failed lookup ends the request with a failure response. No partial manager
            // data is sent.
            asst = (Assistant) MAData.getUser(userID);
            userName = asst.getName();
            userIDs[i] = userID;
            userNames[i] = userName;
            i++;
          } catch (MADataException mde) {
            MAServiceImpl.trace.errorTrace("" + this + " handleManagerDataRequest() - "
                                 + "MADataException " + mde.getMessage());
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace(mde);

            if (connection != null) {
              // A data failure is reported as code 1 with the exception text.
              connection.sendMessage(new FailureResponse(sequenceNumber,
                  1, mde.getMessage()));
            }
            return;
          } catch (UserNotFoundException ue) {
            MAServiceImpl.trace.errorTrace(""
                                 + this
                                 + " handleManagerDataRequest() - "
                                 + "UserNotFoundException "
                                 + ue.getMessage());
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace(ue);

            if (connection != null) {
              // A missing configured assistant is reported as code 3.
              connection
                  .sendMessage(new FailureResponse(sequenceNumber,
                      3,
                      "handleManagerDataRequest:One of the Configured Assistants is null"));
            }
            return;
          }

        }
        // The count sent is one less than the number of names filled. For example, three
        // configured assistants give i = 3 and a count of 2.
        numberOfAssistants = --i;

        String defaultAssistantUserID = manager
            .getDefaultAssistantUserID();
        // Copy the information to the proxy
        connection.sendMessage(new ManagerDataResponse(sequenceNumber,
            managerID, managerName, deviceName, intercomDN,
            managerLineNumber, numberOfAssistants, userIDs, userNames,
            defaultAssistantUserID));

      } // end if mgr != null
      else {
        connection.sendMessage(new FailureResponse(sequenceNumber,
            1, "Could'nt get Manager Data"));

      }
    } else {
      connection.sendMessage(new FailureResponse(sequenceNumber,
          1, "Could'nt get Asstistant Data"));
    }
  }

  /**
   * handleAssistantInit Complete -- opens the assistant, intercom and primary
   * lines and reports completion to the client.
   */
  public void handleAssistantInitCompleteRequest(
      AssistantInitCompleteRequest request) {
    int sequenceNumber = request.sequenceNumber;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace("CLIENT REQUEST -- " + this
                                  + " AssistantInitCompleteRequest()");

    try {
      handleAssistantInit();
      // send over active call data.
      if (phoneAuthenticated && connection != null) {
        updateActiveCallsToConsole();
      }
      
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
      connection.sendMessage(new FailureResponse(sequenceNumber,
          1, "Could'nt Open The lines"));
    }
    connection.sendMessage(new AssistantInitCompleteResponse(sequenceNumber));
  }

  /**
   * Replays every call in the call map to the client as a NewCallEvent. It is used after a client
   * attaches to an assistant already on calls.
   */
  protected void updateActiveCallsToConsole() {
    // Update console with any current conf or consult calls
    if (!callMap.isEmpty()) {
      ICCNCallInfo callInfo;
      Enumeration e = callMap.callIDS();
      while (e.hasMoreElements()) {
        // Any exception on one call, such as a missing entry or missing info, skips that call and
        // the loop goes on with the next.
        try {
          String callID = (String) e.nextElement();
          ICCNCall call = callMap.getCall(callID);
          callInfo = call.getInfo();

          // Origin 7 is traced as a consult call and sent with the first of the two flags set.
          // Origin 6 is traced as a conference call and sent with the second. Any other origin
          // sets neither.
          if (callInfo.getOrigin() == 7) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - consult call on line="
                                          + call.getLineName() + " callID="
                                          + callID + "CallState="
                                          + call.getState());
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - consult call on line="
                                          + call.getLineName() + " callID="
                                          + call.getState());
            }
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), true, false,
                  call.isRemoteInUse(), call.isPrivacyOn()));
            }
          } else if (callInfo.getOrigin() == 6) {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - conference call on line="
                                          + call.getLineName() + " callID="
                                          + callID);
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), false, true,
                  call.isRemoteInUse(), call.isPrivacyOn()));
            }
          } else {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
              MAServiceImpl.trace.serviceDebugTrace("CTI EVENT -- " + this
                                          + " NewCall() - call on line="
                                          + call.getLineName() + " callID="
                                          + callID);
            if (connection != null) {
              connection.sendMessage(new NewCallEvent(call.getDeviceName(), call
                  .getLineName(), callID, String.valueOf(call.getGlobalCallID().callID),
                  callInfo.getCalledParty(), callInfo.getCalledPartyName(),
                  callInfo.getCallingParty(), callInfo.getCallingPartyName(),
                  callInfo.getCallingPartyPi(), callInfo
                      .getCallingPartyNamePi(), callInfo.getCalledPartyPi(),
                  callInfo.getCalledPartyNamePi(), callInfo.getOriginalParty(),
                  callInfo.getOriginalPartyName(), false, false, call
                      .isRemoteInUse(), call.isPrivacyOn()));
            }
          }
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Opens the assistant, intercom and primary lines. Failures are only
   * rethrown when a client connection exists.
   */
  synchronized public void handleAssistantInit() throws MADataException {
    // The cached list is reused here. Only handleAssistantInitCompleteRequest's earlier data
    // request refreshes it.
    if (primaryLines == null) {
      primaryLines = getPrimaryLines();
    }

    // Order matters for failures: an exception from one step skips the steps after it.
    try {
      openAsstLines();
      openIntercomLine();
      openPrimaryLines();
    } catch (MADataException e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled())
        MAServiceImpl.trace.serviceDebugTrace(e);
      // Without a client connection the failure is only traced, so the phone-login path never sees
      // it.
      if (connection != null)
        throw e;
    }
  }

  /**
   * handleLineInServiceManager
   */
  public void handleLineInServiceManager(ICCNLine line) {
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " handleLineInServiceManager() - "
                                  + "for line=" + line.getName());
    // Send a message to the client notifying this event
    ICCNDevice device = line.getDevice();
    // With no client attached, the in-service change is only traced.
    if (connection != null)
      connection.sendMessage(new LineInServiceEvent(device.getName(), line
          .getName()));
  }

  /**
   * handleLineOutOfServiceManager
   */
  public void handleLineOutOfServiceManager(ICCNLine line) {
    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
      MAServiceImpl.trace.serviceDebugTrace(this + " handleLineOutOfServiceManager() - "
                                  + "for line=" + line.getName());
    ICCNDevice device = line.getDevice();
    // With no client attached, the out-of-service change is only traced.
    if (connection != null)
      connection.sendMessage(new LineOutOfServiceEvent(device.getName(), line
          .getName()));
  }
} // end assistant
