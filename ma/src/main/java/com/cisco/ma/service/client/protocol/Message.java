package com.cisco.ma.service.client.protocol;

/**
 * Superclass of everything sent on the desktop connection as a whole frame. Its own fields are not
 * part of the serialized body: the message code travels in the frame header written by
 * MessageOutputStream.
 */
public abstract class Message extends ProtocolElement
{
		private final int messageID;

		protected Message(int messageID)
		{
				this.messageID = messageID;
		}

		public int getMessageID()
		{
				return messageID;
		}
}
