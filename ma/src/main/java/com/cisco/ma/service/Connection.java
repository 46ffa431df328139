/*
 * Serves one desktop client socket. The constructor starts a RequestThread that reads messages,
 * refreshes a received-time stamp on each one, and dispatches each Request by its message ID. Some
 * requests go to the thread's own handlers for authentication, version, service parameters,
 * filtering status and manager configuration updates; the rest go to the Assistant bound to the
 * connection. Replies are never written to the socket here: sendMessage wraps them with this
 * Connection in an EventQueueObject and puts them on the queue. An Assistant is bound only through
 * setUser during handlePKAuthenticateRequest, and clear stops the reader, closes the socket and
 * deregisters from the ConnectionManager.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.Base64;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.Decoder;
import com.cisco.ma.service.client.protocol.AssistantDataRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.CallSendDTMFRequest;
import com.cisco.ma.service.client.protocol.DirectorySearchRequest;
import com.cisco.ccm.util.Endian;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.FilteringDownStatusResponse;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.HeartbeatMessage;
import com.cisco.ma.service.client.protocol.ManagerConfigManagerData;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerDataRequest;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.MessageInputStream;
import com.cisco.ma.service.client.protocol.PKAuthenticateRequest;
import com.cisco.ma.service.client.protocol.Request;
import com.cisco.ma.service.client.protocol.ServiceParametersRequest;
import com.cisco.ma.service.client.protocol.ServiceParametersResponse;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.VersionRequest;
import com.cisco.ma.service.client.protocol.VersionResponse;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to an assistant desktop client.
 * 
 * A RequestThread reads the client's messages and dispatches its requests.
 * Outgoing messages are put into the shared event queue.
 * 
 * Messages can be received even before a user authenticates.  
 */

public class Connection {

	/**
	 * Copied from the Assistant in setUser; stays null on a connection that never binds an
	 * Assistant.
	 */
	private CallMap callMap;
	private User user;

	private Socket client;
	private RequestThread readThread;

	/**
	 * sendMessage only enqueues here; nothing in this class writes to the client's output stream.
	 */
	private BlockingQueue eventQueue;
	/**
	 * Read and written only through the two synchronized accessors below, so a write from one
	 * thread and a read from another see a whole long value.
	 */
	private long lastMessageSentTimer;
	private ConnectionManager manager; 
	private MAServiceImpl maService;

	public Connection(Socket c, BlockingQueue q, ConnectionManager cm, MAServiceImpl mas) {
		//  Save the socket we're talking with
		this.client = c;
		// Every field the reader thread uses is assigned before start() below, and Thread.start
		// guarantees the new thread sees those assignments.
		this.eventQueue = q;
		this.manager = cm;
		this.maService = mas;

		/**
		 * Start the read thread for reading requests from the client.
		 */
		readThread = new RequestThread(this);
		// The reader may already be handling messages before the next line runs, while
		// lastMessageSentTimer still holds its default of zero.
		readThread.start();
		lastMessageSentTimer = System.currentTimeMillis();
	}

	public String toString() 
	{
		StringBuffer b = new StringBuffer("[Connection:");
		b.append(client.getInetAddress().getHostAddress());                
		b.append(":")
		.append(client.getPort())
		.append("]");
		return b.toString();
	}

	/**
	 * Stores any user, but only an Assistant also supplies its call map and receives this
	 * Connection as a back-reference, so later messages for that Assistant reach this client.
	 */
	public void setUser(User user) 
	{
		this.user = user;
		if (user instanceof Assistant) 
		{
			this.callMap = ((Assistant)user).getCallMap();
			((Assistant)user).setConnection(this);
		}
	}

	public synchronized void setLastMessageSentTimer() 
	{
		this.lastMessageSentTimer = System.currentTimeMillis();
	}

	public synchronized long getLastMessageSentTimer() 
	{
		return lastMessageSentTimer;
	}

	/**
	 * Taken from the reader thread, which updates it after every message it reads, heartbeats
	 * included.
	 */
	public long getLastMessageReceivedTimer() 
	{
		return readThread.lastMessageReceivedTimer;
	}

	public BlockingQueue getEventQueue() 
	{
		return eventQueue;
	}

	public Socket getSocket() 
	{
		return client;
	}

	public User getUser() 
	{
		return user;
	}

	/**
	 * Does not block on the network: the message is queued with this Connection as its target. If
	 * the thread is interrupted while waiting to enqueue, the message is dropped after logging.
	 */
	public void sendMessage(Message m) 
	{
		if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
			MAServiceImpl.trace.serviceDebugTrace(this + " sendMessage() - trying to put message into queue, messageID=" + m.getMessageID() + " for " + getUser());
		}
		try 
		{
			EventQueueObject tempQueueObject = new EventQueueObject( this, m );
			eventQueue.put( tempQueueObject );

			return;

		} catch (InterruptedException e) {
			MAServiceImpl.trace.errorTrace(this + " sendMessage() - Error while putting message into queue for " + getUser());
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
		}
	}

	/**
	 * The flag only ends the loop at its next check, so the socket is closed to end a read blocked
	 * on it. Deregistration comes last and also clears the Assistant's reference to this
	 * connection.
	 */
	public void clear()
	{
		readThread.stopRunning();
		readThread = null;
		closeSocket();
		manager.removeConnection(this);
	}

	/**
	 * Close failures are logged and swallowed, so clear() still goes on to deregister.
	 */
	public void closeSocket() 
	{
		try 
		{
			client.close();
		} catch (Exception ce) {
			MAServiceImpl.trace.errorTrace(this + " closeSocket() - Exception while closing socket for " + getUser() + " - " + ce);
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(ce);
			}
		}
	}

	/**********************************************************************************/

	static class RequestThread extends Thread 
	{

		/**
		 * Refers to the same object as outer; the handlers use both names.
		 */
		private Connection connection;
		private MessageInputStream in;
		private Message message;
		private boolean running;

		/**
		 * Set at construction and again after every successful readMessage, whatever the message
		 * type.
		 */
		public long lastMessageReceivedTimer;
		/**
		 * Null until handlePKAuthenticateRequest binds an Assistant through setUser; most dispatch
		 * cases call through it.
		 */
		public Assistant asst;
		private final Connection outer;

		public RequestThread(Connection outer) 
		{
			this.outer = outer;
			connection = this.outer;
			running = true;
			lastMessageReceivedTimer = System.currentTimeMillis();
		}

		public String toString() 
		{
			StringBuffer b = new StringBuffer("[RequestThread:");
			b.append(outer.client.getInetAddress().getHostAddress());
			b.append(":")
			.append(outer.client.getPort())
			.append("]");
			return b.toString();
		}

		/**
		 * Ignores non-Assistant users. For an Assistant it records it here and binds it to the
		 * Connection as well, so both refer to the same object.
		 */
		public void setUser(User user) 
		{
			if (user instanceof Assistant) 
			{
				this.asst = (Assistant)user;                        
				connection.setUser(user);
			}
		}

		/**
		 * If the input stream cannot be created, the flag is cleared, the loop is skipped and the
		 * socket is closed at the end.
		 */
		public void run() 
		{
			try {
				in = new MessageInputStream(outer.client.getInputStream()); 
			}
			catch (IOException ie) {
				MAServiceImpl.trace.errorTrace(this + " run() - IOException while creating streams to socket - " + ie);
				stopRunning();
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
					MAServiceImpl.trace.serviceDebugTrace(ie);
				}
			}

			while (isRunning()) 
			{
				try {
					// Waits until a complete message arrives; an IOException from it is treated as
					// loss of the client.
					Message message = in.readMessage();
					lastMessageReceivedTimer = System.currentTimeMillis();

					// Messages that are neither Requests nor heartbeats do nothing beyond
					// refreshing the received timer.
					if (message instanceof Request) 
					{
						handle(message);
					} else if (message instanceof HeartbeatMessage) 
					{
						if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
							MAServiceImpl.trace.serviceDebugTrace(this + " run() - Received a heartbeat from client " + asst);
						}
					}
				}
				catch (IOException ie) {

					// Something has gone southward, and the socket is closed.
					//  The client must be dead.

					MAServiceImpl.trace.errorTrace(this + " run() - missed client " + asst);
					if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
						MAServiceImpl.trace.serviceDebugTrace(ie);
					}

					// clientShutdown clears the running flag, so the loop ends after this pass.
					try {
						clientShutdown();
					} catch (Exception ce) {
						MAServiceImpl.trace.errorTrace(this + " run() - could not close the socket- " + ce);
						if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
							MAServiceImpl.trace.serviceDebugTrace(ce);
						}
					}
				}
				catch (RuntimeException re) {
					// A runtime failure in one request is logged and the loop keeps reading, so a
					// single bad request does not end the connection.
					MAServiceImpl.trace.errorTrace(this + " run() - exception while handling a message from client " + asst + " - " + re);
					if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
						MAServiceImpl.trace.serviceDebugTrace(re);
					}
				}
			}

			try {                       
				// Runs after every loop exit; closing a socket that clientShutdown or clear
				// already closed has no effect.
				outer.client.close();
			} catch (Exception ce) {
				MAServiceImpl.trace.errorTrace(this + " run() - could not close the socket - " + ce);
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
					MAServiceImpl.trace.serviceDebugTrace(ce);
				}
			}
		}

		boolean isRunning() 
		{
			return running;
		}

		void stopRunning() 
		{
			running = false;
		}

		/**
		 * Stops the loop, logs the bound Assistant out of the desktop, then closes the socket. All
		 * three steps share one try, so an exception skips the steps after it and is only logged.
		 */
		void clientShutdown() 
		{

			try {
				stopRunning();
				if (this.asst!= null) 
				{
					asst.desktopLogout();
				}
				outer.client.close();
				in = null;

			} catch (Exception e) {
				MAServiceImpl.trace.errorTrace(this + " clientShutdown() - Exception - " + e);
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
					MAServiceImpl.trace.serviceDebugTrace(e);
				}
			}
		}

		/**
		 * Routes by numeric message ID and casts to the concrete request class where the handler
		 * needs its fields. ID 81 is accepted without a reply, and an unknown ID is only logged,
		 * so the client gets no response to it.
		 */
		public void handle(Message  message)
		{
			Request r = (Request)message;
			switch (r.getMessageID())
			{
			case 83:
				MAServiceImpl service = this.outer.maService;
				if (service.trace.serviceDebugTraceEnabled()) {
					service.trace.serviceDebugTrace(this + " handlePKAuthenticateRequest()");
				}
				handlePKAuthenticateRequest((PKAuthenticateRequest)r);

				break;
			case 85:
				handleVersionRequest((VersionRequest)r);                             
				break;
			case 75:
				handleServiceParametersRequest((ServiceParametersRequest)r);
				break;
			case 93:
				handleFilteringDownStatusRequest(r);                                
				break;
			// From this case on, every case except 79 and 81 calls through asst, which is set only
			// once authentication has bound an Assistant.
			case 77:
				asst.handleManagerConfigGetInfoRequest(r);
				break;
			case 79:
				handleManagerConfigUpdateInfoRequest((ManagerConfigUpdateInfoRequest)r);
				break;
			case 81:
				// accepted, nothing to do
				break;
			case 63:
				asst.handleAssistantDataRequest((AssistantDataRequest)r);
				break;
			case 65:
				asst.handleManagerDataRequest((ManagerDataRequest)r);
				break;
			case 67:
				asst.handleAssistantInitCompleteRequest((AssistantInitCompleteRequest)r);                
				break;                
			case 5:
				asst.handleCallDropRequest(r);
				break;                
			case 3:
				asst.handleCallAnswerRequest(r);
				break;
			case 89:
				asst.handleDirectorySearchRequest((DirectorySearchRequest)r);
				break;                
			case 1:
				asst.handleMakeCallRequest(r);
				break;
			case 24:
				asst.handleMakeIntercomCallRequest(r);
				break;                                
			case 20:
				asst.handleCallCompleteTransferRequest(r);
				break;
			case 18:
				asst.handleCallSetupTransferRequest(r);
				break;                
			case 98:            
				asst.handleCallDirectTransferRequest(r);
				break;
			case 22:
				asst.handleTransferToVoiceMailRequest(r);
				break;
			case 7:
				asst.handleCallHoldRequest(r);
				break;
			case 9:
				asst.handleCallUnHoldRequest(r);
				break;
			case 16:
				asst.handleCallDivertRequest(r);
				break;
			case 102:
				asst.handleCallSendDTMFRequest((CallSendDTMFRequest)r);
				break;   
			case 11:
				asst.handleCallBlindTransferRequest(r);
				break;
			case 71:
				asst.handleCallSetupConferenceRequest(r);
				break;
			case 73:
				asst.handleCallCompleteConferenceRequest(r);
				break;
			case 100:
				asst.handleCallJoinRequest(r);
				break;
			case 15:
				asst.handleAssistantLogoutRequest(r);
				break;
			case 42:
				asst.handleSetAssistantAvailableStatusRequest(r);
				break;
			case 55:
				asst.handleSetFilterStatusRequest(r);
				break;
			case 57:
				asst.handleSetFilterModeStatusRequest(r);
				break;
			case 61:
				asst.handleSetDNDStatusRequest(r);
				break;
			case 59:
				asst.handleSetSACStatusRequest(r);
				break;
			case 104:
				asst.handleSetAssistantSettingsRequest((SetAssistantSettingsRequest)r);
				break;    
			case 106:
				asst.handleGetAssistantSettingsRequest((GetAssistantSettingsRequest)r);
				break;
			case 69:
				asst.handleImmediateDivertSettingsRequest(r);
				break;             
			default:
				MAServiceImpl.trace.errorTrace(this + " handle() - Unknown request");
				break;
			} 

		}

		/**
		 * Decodes loginData in two stages, the Decoder and then Base64, into three length-prefixed
		 * blocks, each length read as four bytes at offset i: a skipped leading block, the user
		 * ID, then the password. Example: a first length of 8 moves i to 12, the ID length is read
		 * at 12 and the ID starts at 16; with an ID length of 5, i becomes 21 and the password
		 * bytes start at 25.
		 */
		public void handlePKAuthenticateRequest(PKAuthenticateRequest request) 
		{
			int seqNumber = request.sequenceNumber;
			if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) 
			{
				MAServiceImpl.trace.serviceDebugTrace(this + " handleAuthenticateRequest()");
			}

			String encData = request.loginData;
			Decoder decoder = new Decoder();
			String decData = decoder.decode( encData );
			byte[] decDataBytes = Base64.decode( decData );
			int i = 0;
			int encDataLength = Endian.fromUnswappedArray(decDataBytes, i);
			i += 4 + encDataLength;

			int userIDLength = Endian.fromUnswappedArray(decDataBytes, i);
			// Bytes are turned into a String using the platform default charset.
			String userID = new String(decDataBytes, i+4, userIDLength);
			i += 4 + userIDLength;
			int passwordLength = Endian.fromUnswappedArray(decDataBytes, i);
			String passwd = new String(decDataBytes, i+4, passwordLength);
			try 
			{
				// Failures go back as FailureResponse codes: 5 when the Assistant is already
				// desktop-authenticated, 4 for a non-Assistant, 1 with the data layer's message,
				// and 3 for an unknown user.
				User user = MAData.getUser(userID);
				if ( user.isAssistant() ) 
				{
					Assistant assistant = (Assistant) user;
					// A second desktop login is refused only when the Assistant is both logged in
					// and desktop-authenticated; otherwise this connection binds it, replacing any
					// earlier connection reference.
					if (assistant.isLoggedIn() && assistant.desktopAuthenticated ) 
					{
						MAServiceImpl.trace.errorTrace(this + " handlePKAuthenticateRequest() - " + assistant + " already logged in");
						connection.sendMessage(new FailureResponse(seqNumber, 5, "multipleLoginError"));

					} else 
					{
						// Binding happens before the credentials are passed on, so asst and the
						// Assistant's connection already point here when
						// handleAsstAuthenticateRequest runs.
						setUser(user);
						asst.handleAsstAuthenticateRequest(seqNumber, userID, passwd);
					}
				} else 
				{
					MAServiceImpl.trace.errorTrace(this + " handlePKAuthenticateRequest() - " + user + " is not an Assistant");
					connection.sendMessage(new FailureResponse(seqNumber, 4, "handleAuthenticateRequest - " + user + " is not an Assistant"));
				}                  
			} catch (MADataException mde) 
			{
				MAServiceImpl.trace.errorTrace(this + " handlePKAuthenticateRequest() - MADataException for userID=" + userID + " - " + mde.getMessage());

				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
				{
					MAServiceImpl.trace.serviceDebugTrace(mde);
				}
				connection.sendMessage(new FailureResponse(seqNumber, 1, mde.getMessage()));
			} catch (UserNotFoundException e) 
			{
				MAServiceImpl.trace.errorTrace(this + " handlePKAuthenticateRequest() - UserNotFoundException for userID=" + userID + " - " + e.getMessage());
				if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
				{
					MAServiceImpl.trace.serviceDebugTrace(e);
				}
				Message m = new FailureResponse(seqNumber, 3, "noUserError");
				connection.sendMessage(m);
				if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) 
				{
					MAServiceImpl.trace.serviceDebugTrace(this + " handlePKAuthenticateRequest()" + "- response sent " +m.getClass().getName() + " User not found userID=" + userID);
				}
			}
		}

		/**
		 * Needs no authentication. It replies with a single backup-server entry, formed as the
		 * peer address, a colon and the configured port, plus the heartbeat interval and request
		 * timeout, all read from MAData.
		 */
		public void handleServiceParametersRequest(ServiceParametersRequest request) 
		{
			int seqNumber = request.sequenceNumber;
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleServiceParametersRequest()");
			}

			// Need to get backupServers, heartbeat and requesttimeout from MAData.
			String backupServerName = MAData.getPeerMAServerIP();
			int port = MAData.getPort();
			String[] backupServers ={backupServerName + ":" + String.valueOf(port)};
			int heartbeatInterval = MAData.getDesktopHeartbeat();
			int requestTimeout = MAData.getRequestTimeout();

			ServiceParametersResponse response = new ServiceParametersResponse(seqNumber, backupServers, heartbeatInterval, requestTimeout);  
			connection.sendMessage(response);
		}


		/**
		 * Reads the version from the manifest at MAServiceImpl.manifestPath on every request;
		 * nothing is cached.
		 */
		public void handleVersionRequest(VersionRequest request) 
		{
			int seqNumber = request.sequenceNumber;

			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleVersionRequest()");
			}

			String version;
			String manifest = MAServiceImpl.manifestPath;
			version = GetVersionInfo.GetVersionFromManifest(manifest);
			MAServiceImpl.trace.serviceDebugTrace("Version is: " + version);
			VersionResponse response = new VersionResponse(seqNumber, version);
			connection.sendMessage(response);
		}


		/**
		 * Needs no authentication; it reports the CTI provider's current filtering-down flag.
		 */
		public void handleFilteringDownStatusRequest(Request request) 
		{
			int seqNumber = request.sequenceNumber;

			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleFilteringDownStatusRequest()");
			}

			boolean status = MAServiceImpl.getCTIProvider().getFilteringDown();

			MAServiceImpl.trace.serviceDebugTrace(this + " handleFilteringDownStatusRequest() - Status is: " + status);
			FilteringDownStatusResponse response = new FilteringDownStatusResponse(seqNumber, status);
			connection.sendMessage(response);
		}

		/**
		 * Replies with failure code 0 unless an Assistant has authenticated on this connection;
		 * otherwise it applies the manager entries in array order.
		 */
		public void handleManagerConfigUpdateInfoRequest(ManagerConfigUpdateInfoRequest request) 
		{

			int seqNumber = request.sequenceNumber;

			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace(this + " handleManagerConfigUpdateInfoRequest() - received request");
			}

			if (asst == null || !asst.desktopAuthenticated) {
				MAServiceImpl.trace.errorTrace(this + " handleManagerConfigUpdateInfoRequest() - client not authenticated");
				connection.sendMessage(new FailureResponse(seqNumber, 0));
				return;
			}

			//Copy the manager entries of the request.
			ManagerConfigManagerData[] temp = new ManagerConfigManagerData[request.managers.length];
			// The loop runs over this copy of the array's references; the entry objects themselves
			// are still the request's own.
			System.arraycopy(request.managers, 0, temp, 0, request.managers.length);

			Manager manager = null;
			//Update the configuration of each manager.
			for (int index = 0; index < temp.length; index++)
			{
				try {
					//Get the manager record for this userID.
					manager = (Manager)MAData.getUser(temp[index].userID);

					manager.updateManagerConfigInfo(request.userID, temp[index].defaultAssistant, temp[index].divertTargetType, temp[index].divertTarget, temp[index].inclusiveFilter, temp[index].exclusiveFilter);
				}
				catch (Exception e) 
				{
					MAServiceImpl.trace.errorTrace(this + " handleManagerConfigUpdateInfoRequest() - caught exception " + e.getMessage());
					if (MAServiceImpl.trace.serviceDebugTraceEnabled()) 
					{
						MAServiceImpl.trace.serviceDebugTrace(e);
					}
					// The first failing entry ends the request with one failure reply, and entries
					// updated before it stay updated. An empty managers array updates nothing and
					// receives the success reply.
					Message m = new FailureResponse(seqNumber, 0);
					connection.sendMessage(m);
					// return, so that we don't send another response below.
					return;
				}
			}
			ManagerConfigUpdateInfoResponse response = new ManagerConfigUpdateInfoResponse(seqNumber);
			connection.sendMessage(response);
		}
	}
}
