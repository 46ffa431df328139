package com.cisco.ma.service.client.protocol;

import com.cisco.ccm.util.Endian;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes Messages as frames. MessageInputStream reads the same frames.
 *
 * Frame layout (every word is a 4-byte little-endian int):
 *
 *   word 0   message code (getMessageID())
 *   word 1   body length in bytes (fixed area + variable area)
 *   word 2   fixed-area size in bytes (the numFixedBytes that deserialize needs)
 *   body     the message's fields as ProtocolElement serializes them: the fixed area, then the
 *            variable area. Offsets inside the body count from the first byte of the body.
 *
 * A Request's or Response's sequenceNumber is the first word of the body; Events and the
 * heartbeat have none. A message with no fields has an empty body.
 */
public class MessageOutputStream extends FilterOutputStream
{
		static final int HEADER_SIZE = 12;

		public MessageOutputStream(OutputStream out)
		{
				super(out);
		}

		/**
		 * Writes one whole frame with a single write to the underlying stream.
		 */
		public void write(Message message)
				throws IOException
		{
				ProtocolElement.Serializer serializer = message.createSerializer();
				int numFixedBytes = serializer.getNumFixedBytes();
				int bodyLength = numFixedBytes + serializer.getNumVariableBytes();

				byte body[] = new byte[bodyLength];
				serializer.serialize(body, 0);

				byte frame[] = new byte[HEADER_SIZE + bodyLength];
				Endian.toSwappedArray(message.getMessageID(), frame, 0);
				Endian.toSwappedArray(bodyLength, frame, 4);
				Endian.toSwappedArray(numFixedBytes, frame, 8);
				System.arraycopy(body, 0, frame, HEADER_SIZE, bodyLength);

				out.write(frame, 0, frame.length);
		}
}
