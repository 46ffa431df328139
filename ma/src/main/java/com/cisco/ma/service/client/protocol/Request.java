package com.cisco.ma.service.client.protocol;

/**
 * A message from the client that the service answers with a Response carrying the same
 * sequence number. sequenceNumber is the first field of the serialized body.
 */
public abstract class Request extends Message
{
		public int sequenceNumber;

		protected Request(int sequenceNumber, int messageID)
		{
				super(messageID);
				this.sequenceNumber = sequenceNumber;
		}
}
