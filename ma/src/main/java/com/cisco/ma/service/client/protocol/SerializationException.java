package com.cisco.ma.service.client.protocol;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A ProtocolElement could not be serialized. It is an IOException, so a failed
 * MessageOutputStream.write is handled like a failed socket write.
 */
public class SerializationException extends IOException
{
		/**
		 * source is the ProtocolElement or its Serializer.
		 */
		public SerializationException(Object source, String message)
		{
				super(source.getClass().getName() + ": " + message);
		}

		public SerializationException(ProtocolElement source, Field field, String message)
		{
				super(source.getClass().getName() + "." + field.getName() + ": " + message);
		}
}
