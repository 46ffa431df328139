package com.cisco.ma.service.client.protocol;

/**
 * A message the service sends unasked; it has no sequence number.
 */
public abstract class Event extends Message
{
		protected Event(int messageID)
		{
				super(messageID);
		}
}
