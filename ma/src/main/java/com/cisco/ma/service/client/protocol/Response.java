package com.cisco.ma.service.client.protocol;

/**
 * The answer to a Request; it carries the request's sequence number as the first field of the
 * serialized body.
 */
public abstract class Response extends Message
{
		public int sequenceNumber;

		protected Response(int messageID)
		{
				super(messageID);
		}

		protected Response(int messageID, int sequenceNumber)
		{
				super(messageID);
				this.sequenceNumber = sequenceNumber;
		}
}
