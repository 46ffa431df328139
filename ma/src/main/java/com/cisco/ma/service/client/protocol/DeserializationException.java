package com.cisco.ma.service.client.protocol;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A received body could not be deserialized. It is an IOException, so
 * MessageInputStream.readMessage reports it like a failed socket read.
 */
public class DeserializationException extends IOException
{
		public DeserializationException(String message)
		{
				super(message);
		}

		public DeserializationException(ProtocolElement source, String message)
		{
				super(source.getClass().getName() + ": " + message);
		}

		public DeserializationException(ProtocolElement source, Field field, int offset, String message)
		{
				super(source.getClass().getName() + "." + field.getName() + " at offset " + offset + ": " + message);
		}
}
