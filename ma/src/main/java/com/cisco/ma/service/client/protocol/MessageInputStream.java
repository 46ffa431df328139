/*
 * Turns a byte stream back into Message objects, one whole frame per readMessage call. Class
 * loading builds a table from message code to class by creating one throwaway instance of each
 * listed class and asking it for its code. readMessage reads the 12-byte header and then the body.
 * It looks the code up in that table, builds a fresh instance with the no-argument constructor and
 * has that instance fill its own fields from the body with deserialize.
 */
package com.cisco.ma.service.client.protocol;

import com.cisco.ccm.util.Endian;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the frames that MessageOutputStream writes (the layout is described there) and returns
 * them as Messages of the class their code names.
 */
public class MessageInputStream extends DataInputStream
{
		/**
		 * Every message class of the package. The codes come from the classes themselves.
		 */
		private static final Class messageClasses[] =
		{
				FailureResponse.class,
				MakeCallRequest.class,
				MakeCallResponse.class,
				CallAnswerRequest.class,
				CallAnswerResponse.class,
				CallDropRequest.class,
				CallDropResponse.class,
				CallHoldRequest.class,
				CallHoldResponse.class,
				CallUnHoldRequest.class,
				CallUnHoldResponse.class,
				CallBlindTransferRequest.class,
				CallBlindTransferResponse.class,
				AuthenticateRequest.class,
				AuthenticateResponse.class,
				AssistantLogoutRequest.class,
				CallDivertRequest.class,
				CallDivertResponse.class,
				CallSetupTransferRequest.class,
				CallSetupTransferResponse.class,
				CallCompleteTransferRequest.class,
				CallCompleteTransferResponse.class,
				TransferToVoiceMailRequest.class,
				TransferToVoiceMailResponse.class,
				MakeIntercomCallRequest.class,
				MakeIntercomCallResponse.class,
				NewCallEvent.class,
				CallConnectedEvent.class,
				CallRemoteInUseEvent.class,
				CallDroppedEvent.class,
				CallHeldEvent.class,
				CallRingbackEvent.class,
				CallPartyInfoChangedEvent.class,
				LoginStatusChangedEvent.class,
				FilterStatusChangedEvent.class,
				AssistantWatchStatusChangedEvent.class,
				CallTransferredEvent.class,
				DoNotDisturbStatusChangedEvent.class,
				FilterModeStatusChangedEvent.class,
				SACStatusChangedEvent.class,
				HeartbeatMessage.class,
				GetKeyRequest.class,
				GetKeyResponse.class,
				SetAssistantAvailableStatusRequest.class,
				SetAssistantAvailableStatusResponse.class,
				ShortcutKeysChangedEvent.class,
				ManagerPrimaryDNChangedEvent.class,
				ManagerIntercomDNChangedEvent.class,
				AssistantProxyDNChangedEvent.class,
				AssistantProxyDNDeletedEvent.class,
				AssistantDeletedEvent.class,
				AssistantIntercomDNChangedEvent.class,
				ProviderOutOfServiceClientEvent.class,
				ProviderInServiceClientEvent.class,
				LineOutOfServiceEvent.class,
				LineInServiceEvent.class,
				SetFilterStatusRequest.class,
				SetFilterStatusResponse.class,
				SetFilterModeStatusRequest.class,
				SetFilterModeStatusResponse.class,
				SetSACStatusRequest.class,
				SetSACStatusResponse.class,
				SetDNDStatusRequest.class,
				SetDNDStatusResponse.class,
				AssistantDataRequest.class,
				AssistantDataResponse.class,
				ManagerDataRequest.class,
				ManagerDataResponse.class,
				AssistantInitCompleteRequest.class,
				AssistantInitCompleteResponse.class,
				SetImmediateDivertSettingsRequest.class,
				SetImmediateDivertSettingsResponse.class,
				CallSetupConferenceRequest.class,
				CallSetupConferenceResponse.class,
				CallCompleteConferenceRequest.class,
				CallCompleteConferenceResponse.class,
				ServiceParametersRequest.class,
				ServiceParametersResponse.class,
				ManagerConfigGetAssistantInfoRequest.class,
				ManagerConfigGetAssistantInfoResponse.class,
				ManagerConfigUpdateInfoRequest.class,
				ManagerConfigUpdateInfoResponse.class,
				ManagerConfigGetManagerInfoRequest.class,
				ManagerConfigGetManagerInfoResponse.class,
				PKAuthenticateRequest.class,
				PKAuthenticateResponse.class,
				VersionRequest.class,
				VersionResponse.class,
				AssistantPrimaryDNAddedEvent.class,
				AssistantPrimaryDNDeletedEvent.class,
				DirectorySearchRequest.class,
				DirectorySearchResponse.class,
				CallFailureEvent.class,
				MessageWaitingChangedEvent.class,
				FilteringDownStatusRequest.class,
				FilteringDownStatusResponse.class,
				FilteringDownStatusChangedEvent.class,
				FailureEvent.class,
				CallDirectTransferRequest.class,
				CallDirectTransferResponse.class,
				CallJoinRequest.class,
				CallJoinResponse.class,
				CallSendDTMFRequest.class,
				CallSendDTMFResponse.class,
				SetAssistantSettingsRequest.class,
				SetAssistantSettingsResponse.class,
				GetAssistantSettingsRequest.class,
				GetAssistantSettingsResponse.class,
				CallPrivacyChangedEvent.class,
				CallProceedingEvent.class,
				CallProgressingEvent.class,
				ConfigurationChangedEvent.class,
				ManagerDeviceChangedEvent.class,
				AssistantGoOffLineEvent.class,
				AssistantGoOnLineEvent.class,
		};

		/**
		 * Message code to class.
		 */
		private static final Hashtable classesByCode = new Hashtable();

		/**
		 * Runs once, at class initialization, so the table is complete before any stream can be
		 * read.
		 */
		static
		{
				// A class left out of the list can never be read back: its code is not in the
				// table, and readMessage throws on it.
				for (int i = 0; i < messageClasses.length; i++)
				{
						// The code is read from a real instance, so each class needs a no-argument
						// constructor that sets its own code. If two classes give the same code,
						// Hashtable.put keeps the later one in the list.
						classesByCode.put(Integer.valueOf(newMessage(messageClasses[i]).getMessageID()), messageClasses[i]);
				}
		}

		/**
		 * The stream is wrapped as it is; no bytes are read until readMessage is called.
		 */
		public MessageInputStream(InputStream in)
		{
				super(in);
		}

		/**
		 * Blocks until a whole frame has been read. The end of the stream, a frame with an unknown
		 * code and a body that cannot be deserialized all end in an IOException.
		 */
		public Message readMessage()
				throws IOException
		{
				// The header length comes from the writer's HEADER_SIZE, so both sides stay in
				// step.
				byte header[] = new byte[MessageOutputStream.HEADER_SIZE];
				// readFully blocks until all 12 bytes arrive. If the stream ends first, it throws
				// EOFException, which is an IOException.
				readFully(header);

				// Each word is decoded from the same offset that MessageOutputStream.write encoded
				// it at: code at 0, body length at 4, fixed-area size at 8.
				int messageID = Endian.fromSwappedArray(header, 0);
				int bodyLength = Endian.fromSwappedArray(header, 4);
				int numFixedBytes = Endian.fromSwappedArray(header, 8);

				// A frame with a zero body length gives an empty array here; readFully returns at
				// once, and deserialize gets nothing to read.
				byte body[] = new byte[bodyLength];
				// The whole body is consumed before the code is checked, so a frame with an
				// unknown code is still skipped completely and the stream stays on a frame
				// boundary.
				readFully(body);

				// Looking up an unknown code returns null, not an exception.
				Class messageClass = (Class) classesByCode.get(Integer.valueOf(messageID));

				if (messageClass == null)
						throw new DeserializationException("unknown message code " + messageID);

				// Every frame gets a new instance, so nothing carries over from the previous
				// message.
				Message message = newMessage(messageClass);
				// numFixedBytes tells deserialize where the fixed area ends and the variable area
				// begins inside this body.
				message.deserialize(body, 0, numFixedBytes);
				return message;
		}

		/**
		 * Used both for the table and for each frame read, so both paths build messages the same
		 * way.
		 */
		private static Message newMessage(Class messageClass)
		{
				try
				{
						return (Message) messageClass.getDeclaredConstructor().newInstance();
				}
				catch (Exception e)
				{
						// A reflection failure becomes an unchecked exception. During class
						// initialization this makes the class unusable, and inside readMessage it
						// escapes the IOException contract.
						throw new IllegalStateException(messageClass.getName() + ": " + e);
				}
		}
}
