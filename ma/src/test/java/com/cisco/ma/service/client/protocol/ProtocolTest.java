/*
 * Writes five different messages one after another into one in-memory buffer, then reads them back
 * in the same order from a stream over a copy of those bytes. Each frame is read right after the
 * one before it. A wrong body length or header size in any frame would therefore misplace every
 * later read, which makes the test check framing as well as field values. The messages cover a
 * request with a byte array and a boolean, a request with nested arrays of data objects, an event,
 * a failure response and the heartbeat.
 */
package com.cisco.ma.service.client.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Messages written with MessageOutputStream come back from MessageInputStream as the same class
 * with the same field values, one frame after another on one stream.
 */
public class ProtocolTest
{
    @Test
    public void messagesSurviveTheStream() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MessageOutputStream out = new MessageOutputStream(bytes);
        // Sequence number 7, two addresses, a three-byte user data array and a true flag, all
        // checked on the way back.
        out.write(new MakeCallRequest(7, "1101", "5000", new byte[] { 1, 2, 3 }, true));
        // Holds a nested array of manager data, which itself holds an assistant array and string
        // arrays, so the variable area has several levels.
        out.write(new ManagerConfigUpdateInfoRequest(8, "asst1", new ManagerConfigManagerData[] {
            new ManagerConfigManagerData("mgr1", "Mary Manager",
                new ManagerConfigAssistantData[] { new ManagerConfigAssistantData("asst1", "Alice Assistant") },
                "asst1", 1, "3000", new String[] { "5000" }, new String[] { "6xxx" }) }));
        out.write(new CallFailureEvent("SEPAST000001", "1101", "SEPAST000001:1:2", 1));
        out.write(new FailureResponse(8, 3, "noUserError"));
        out.write(new HeartbeatMessage());
        // FilterOutputStream.flush passes the flush on to the byte buffer before its contents are
        // copied.
        out.flush();

        MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        // The reads must follow the order of the writes; each cast fails if a frame comes back as
        // a different class.
        MakeCallRequest call = (MakeCallRequest) in.readMessage();
        assertEquals(7, call.sequenceNumber);
        assertEquals("1101", call.callingAddress);
        assertEquals("5000", call.destAddress);
        assertArrayEquals(new byte[] { 1, 2, 3 }, call.userData);
        assertTrue(call.isDialable);

        ManagerConfigUpdateInfoRequest update = (ManagerConfigUpdateInfoRequest) in.readMessage();
        assertEquals(8, update.sequenceNumber);
        assertEquals("asst1", update.userID);
        ManagerConfigManagerData mgr = update.managers[0];
        assertEquals("mgr1", mgr.userID);
        assertEquals("Alice Assistant", mgr.assistants[0].name);
        assertEquals(1, mgr.divertTargetType);
        assertEquals("3000", mgr.divertTarget);
        assertArrayEquals(new String[] { "6xxx" }, mgr.exclusiveFilter);

        CallFailureEvent failure = (CallFailureEvent) in.readMessage();
        // Events carry no sequence number, so the code 91 and the fields identify this frame.
        assertEquals(91, failure.getMessageID());
        assertEquals("SEPAST000001:1:2", failure.callID);
        assertEquals(1, failure.reason);

        FailureResponse response = (FailureResponse) in.readMessage();
        assertEquals(8, response.sequenceNumber);
        assertEquals(3, response.resultCode);
        assertEquals("noUserError", response.description);

        // Only the code is checked for the last frame. It also proves the previous frames left the
        // stream on this frame's header.
        assertEquals(39, in.readMessage().getMessageID());
    }
}
