/*
 * Drives call handling for a manager from the assistant's desktop console against the live
 * service, and checks each result in the console's events and in the switch's "calls" listing.
 * Each test gets asst1 ready through asst1(), brings in calls with offer() by dialing 1001 from an
 * outside number, and then sends call requests through an Inbox. The Inbox pairs each response
 * with its request by sequence number and lets a test take events in any order, keeping the rest
 * for later. Helpers such as answer, hold and dropped each wrap one request or wait with the event
 * that confirms it. Every test ends in a finally block with Inbox.end, which hangs up the numbers
 * it used and logs asst1 out, so the next test starts with no calls of its own left.
 */
package com.cisco.ma.service.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.CallAnswerRequest;
import com.cisco.ma.service.client.protocol.CallAnswerResponse;
import com.cisco.ma.service.client.protocol.CallBlindTransferRequest;
import com.cisco.ma.service.client.protocol.CallBlindTransferResponse;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceRequest;
import com.cisco.ma.service.client.protocol.CallCompleteConferenceResponse;
import com.cisco.ma.service.client.protocol.CallCompleteTransferRequest;
import com.cisco.ma.service.client.protocol.CallCompleteTransferResponse;
import com.cisco.ma.service.client.protocol.CallConnectedEvent;
import com.cisco.ma.service.client.protocol.CallDirectTransferRequest;
import com.cisco.ma.service.client.protocol.CallDirectTransferResponse;
import com.cisco.ma.service.client.protocol.CallDivertRequest;
import com.cisco.ma.service.client.protocol.CallDivertResponse;
import com.cisco.ma.service.client.protocol.CallDropRequest;
import com.cisco.ma.service.client.protocol.CallDropResponse;
import com.cisco.ma.service.client.protocol.CallDroppedEvent;
import com.cisco.ma.service.client.protocol.CallHeldEvent;
import com.cisco.ma.service.client.protocol.CallHoldRequest;
import com.cisco.ma.service.client.protocol.CallHoldResponse;
import com.cisco.ma.service.client.protocol.CallJoinRequest;
import com.cisco.ma.service.client.protocol.CallJoinResponse;
import com.cisco.ma.service.client.protocol.CallPartyInfoChangedEvent;
import com.cisco.ma.service.client.protocol.CallRingbackEvent;
import com.cisco.ma.service.client.protocol.CallSendDTMFRequest;
import com.cisco.ma.service.client.protocol.CallSendDTMFResponse;
import com.cisco.ma.service.client.protocol.CallSetupConferenceRequest;
import com.cisco.ma.service.client.protocol.CallSetupConferenceResponse;
import com.cisco.ma.service.client.protocol.CallSetupTransferRequest;
import com.cisco.ma.service.client.protocol.CallSetupTransferResponse;
import com.cisco.ma.service.client.protocol.CallUnHoldRequest;
import com.cisco.ma.service.client.protocol.CallUnHoldResponse;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.MakeCallRequest;
import com.cisco.ma.service.client.protocol.MakeCallResponse;
import com.cisco.ma.service.client.protocol.MakeIntercomCallRequest;
import com.cisco.ma.service.client.protocol.MakeIntercomCallResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.client.protocol.Response;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailRequest;
import com.cisco.ma.service.client.protocol.TransferToVoiceMailResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls for a manager from the assistants' desktop console. asst1 logs in, opens its lines and
 * goes available, so mgr1 (proxy line, inclusive filter [5000], filter on) selects it; a call to
 * 1001 from 7000 or 6000 is then offered at the route point and redirected to asst1's proxy line 1501.
 */
public class DesktopCallsTest
{
    /**
     * Every call offered to mgr1 in these tests must land on this line; offer and consult both
     * assert it.
     */
    private static final String PROXY = "1501";

    @BeforeClass
    public static void active() throws Exception
    {
        // Runs once before any test of the class, since every test here needs the live service to
        // be up.
        Live.awaitActive();
    }

    /**
     * The console's messages, taken in any order: what a take skips stays for the next one, since a
     * response and the events of one operation travel on different threads.
     */
    private static final class Inbox
    {
        /**
         * The one console of this inbox; take reads every message from it, so a test that sends on
         * c directly still gets answers only through take.
         */
        final Live.Console c = new Live.Console();
        final String user;
        /**
         * Messages read while waiting for another one, in arrival order; only take removes from
         * it, and callRequestRules inspects it directly.
         */
        private final List<Message> backlog = new ArrayList<>();

        /** The assistant logged in on a new console, its lines open. */
        Inbox(String user, String password) throws Exception
        {
            this.user = user;
            Message m = c.login(user, password);
            // A login not answered with AuthenticateResponse stops the test here, before any lines
            // are opened.
            assertTrue("login answered " + m, m instanceof AuthenticateResponse);
            request(new AssistantInitCompleteRequest(seq()), AssistantInitCompleteResponse.class);
        }

        <T extends Message> T take(Class<T> type, Predicate<T> p) throws InterruptedException
        {
            // The backlog is searched first, oldest first, so an event read earlier while waiting
            // for a response is not lost; the match is removed so it is taken only once.
            for (Iterator<Message> i = backlog.iterator(); i.hasNext(); )
            {
                Message m = i.next();
                if (type.isInstance(m) && p.test(type.cast(m)))
                {
                    i.remove();
                    return type.cast(m);
                }
            }
            // Otherwise block on the console: each message of the wrong type, or one the predicate
            // rejects, goes to the backlog for a later take.
            for (;;)
            {
                Message m = c.await(Message.class);
                if (type.isInstance(m) && p.test(type.cast(m)))
                    return type.cast(m);
                backlog.add(m);
            }
        }

        /** Sends the request and answers the response to it (fails on a FailureResponse). */
        <T extends Response> T request(Message r, Class<T> type) throws InterruptedException, IOException
        {
            Response answer = send(r);
            // A FailureResponse, or any other response type, ends the test with the answer in the
            // message; the return below is reached only on a match.
            if (!type.isInstance(answer))
                fail("answered " + answer);
            return type.cast(answer);
        }

        /** Sends the request and answers whatever response carries its sequence number. */
        Response send(Message r) throws InterruptedException, IOException
        {
            c.send(r);
            // The message must be a Request to carry a sequence number, or this cast throws. The
            // response is matched by that number alone, so a FailureResponse comes back here too,
            // which is how callRequestRules reads result codes.
            int seq = ((com.cisco.ma.service.client.protocol.Request) r).sequenceNumber;
            return take(Response.class, m -> m.sequenceNumber == seq);
        }

        int seq()
        {
            return c.nextSequence();
        }

        /** Hangs up the numbers' calls, logs the assistant out and closes the console. */
        void end(String... numbers) throws Exception
        {
            try
            {
                // Each number is hung up on its own; a number with no call raises IOException,
                // which is swallowed so the rest still run, which is why tests may list numbers
                // whose calls have already ended.
                for (String n : numbers)
                    try
                    {
                        Live.phone("hangup " + n);
                    }
                    catch (IOException e)
                    {
                        // no call left at that number
                    }
                // Logout comes after the hang-ups; the service then closes the connection, and
                // awaitClosed waits for that.
                c.send(new AssistantLogoutRequest(seq(), user));
                c.awaitClosed(10000);
            }
            finally
            {
                // Closing in finally frees the console even when the logout or the wait for the
                // close throws.
                c.close();
            }
        }
    }

    /** asst1 logged in, lines open, available, and selected by mgr1. */
    private static Inbox asst1() throws Exception
    {
        Inbox in = new Inbox("asst1", "asst1pass");
        // Availability first; mgr1's selection of asst1 then arrives as a LoginStatusChangedEvent
        // for mgr1, which may come before or after the response and is then found in the backlog.
        in.request(new SetAssistantAvailableStatusRequest(in.seq(), "asst1", true), SetAssistantAvailableStatusResponse.class);
        in.take(LoginStatusChangedEvent.class, e -> e.loggedIn && "mgr1".equals(e.userID));
        return in;
    }

    /** A call from an outside number to mgr1 that the route point sends to the proxy line. */
    private static NewCallEvent offer(Inbox in, String from) throws Exception
    {
        // The dial returns before the call reaches the console; the event is picked by line and
        // caller, so events of other calls still arriving stay in the backlog.
        Live.phone("dial " + from + " 1001");
        NewCallEvent e = in.take(NewCallEvent.class, n -> PROXY.equals(n.lineNumber) && from.equals(n.callingParty));
        assertEquals("1001", e.originalCalledParty);
        return e;
    }

    private static String answer(Inbox in, String callID) throws Exception
    {
        in.request(new CallAnswerRequest(in.seq(), callID), CallAnswerResponse.class);
        // The answer response alone does not show the call connected, so the helper also waits for
        // CallConnectedEvent with the same id. The id is returned unchanged so callers can keep it
        // as the call's handle, as transfers does with original.
        in.take(CallConnectedEvent.class, e -> callID.equals(e.callID));
        return callID;
    }

    private static void hold(Inbox in, String callID, int heldReason) throws Exception
    {
        in.request(new CallHoldRequest(in.seq(), callID), CallHoldResponse.class);
        // Waits for the held event with the given reason; plain hold expects 0 here, while
        // transfer and conference setup expect 1 and 2 further down.
        in.take(CallHeldEvent.class, e -> callID.equals(e.callID) && e.heldReason == heldReason);
    }

    private static void dropped(Inbox in, String callID) throws Exception
    {
        // Sends nothing and only waits, so it serves both a drop the console asked for and a call
        // that left the proxy line by divert, transfer or conference.
        in.take(CallDroppedEvent.class, e -> callID.equals(e.callID));
    }

    /** The consult call that a transfer or conference setup places on the proxy line. */
    private static NewCallEvent consult(Inbox in, boolean conference) throws Exception
    {
        // The flag checked depends on the kind of setup, conferenceCall for a conference and
        // consultCall for a transfer; line and called party are asserted because every setup in
        // this file dials 3000 from the proxy line.
        NewCallEvent e = in.take(NewCallEvent.class, n -> conference ? n.conferenceCall : n.consultCall);
        assertEquals(PROXY, e.lineNumber);
        assertEquals("3000", e.calledParty);
        return e;
    }

    /** The call-switch listing of the call with that global call id. */
    private static String call(String gcid) throws IOException
    {
        String calls = Live.phone("calls");
        // The listing prefixes global call ids with "1/"; the trailing space keeps one id from
        // matching the start of a longer one.
        int i = calls.indexOf("call 1/" + gcid + " ");
        assertTrue("no call " + gcid + " in\n" + calls, i >= 0);
        int j = calls.indexOf("\ncall ", i + 1);
        int k = calls.indexOf("\ndevice ", i + 1);
        // The block ends at the next call line or the next device line, whichever comes first: j
        // is used only when found and before k.
        return calls.substring(i, j > 0 && j < k ? j : k);
    }

    /** Answer (3), hold (7), unhold (9) and drop (5) with their call events. */
    @Test
    public void answerHoldUnholdDrop() throws Exception
    {
        Inbox in = asst1();
        try
        {
            NewCallEvent call = offer(in, "7000");
            assertEquals("SEPAST000001", call.deviceName);
            assertEquals(PROXY, call.calledParty);
            String id = answer(in, call.callID);
            // The leg id in the listing is the console's call id without its device prefix: for an
            // id such as "SEPAST000001:1:999999", substring(13) gives "1:999999".
            assertTrue(call(call.globalCallID).contains("leg 1501 SEPAST000001 id=" + id.substring(13) + " state=8"));

            hold(in, id, 0);
            in.request(new CallUnHoldRequest(in.seq(), id), CallUnHoldResponse.class);
            in.take(CallConnectedEvent.class, e -> id.equals(e.callID));
            // After unhold the call's listing shows state 8 again, as it did once answered.
            assertTrue(call(call.globalCallID).contains("state=8"));

            in.request(new CallDropRequest(in.seq(), id), CallDropResponse.class);
            dropped(in, id);
            // No entry left shows caller 7000, so the whole call is gone, not only asst1's leg.
            assertFalse(Live.phone("calls").contains("calling=7000"));
        }
        finally
        {
            in.end("7000");
        }
    }

    /** Divert (16) to asst1's immediate divert target 3000, and to voice mail (22): mgr1's box. */
    @Test
    public void divertAndVoiceMail() throws Exception
    {
        Inbox in = asst1();
        try
        {
            NewCallEvent call = offer(in, "7000");
            // The divert names mgr1, and the console sees its proxy-line call dropped as the
            // switch moves the call on.
            in.request(new CallDivertRequest(in.seq(), call.callID, "mgr1"), CallDivertResponse.class);
            dropped(in, call.callID);
            assertTrue(call(call.globalCallID).contains("party 3000 outside ringing"));
            // The caller hangs up before the next offer, so the next NewCallEvent from 7000
            // belongs to a new call.
            Live.phone("hangup 7000");

            call = offer(in, "7000");
            in.request(new TransferToVoiceMailRequest(in.seq(), call.callID, "mgr1"), TransferToVoiceMailResponse.class);
            dropped(in, call.callID);
            String vm = call(call.globalCallID);
            // original=1001 shows the call reached voice mail as a call to mgr1.
            assertTrue(vm, vm.contains("original=1001") && vm.contains("party 8000 voicemail connected"));
            Live.phone("hangup 7000");
            String lit = Live.phone("calls");
            assertTrue(lit, lit.matches("(?s).*line 1001 [^\\n]*lamp=on.*"));
            // the message left lit mgr1's lamp: mgr1 listens to it to put it out
            Live.phone("dial 1001 8000");
            Live.phone("hangup 1001");
            String lamps = Live.phone("calls");
            assertFalse(lamps, lamps.matches("(?s).*line 1001 [^\\n]*lamp=on.*"));
        }
        finally
        {
            // 7000 and 1001 are hung up again in case an assertion stopped the test mid-call; end
            // ignores hang-ups of calls already gone.
            in.end("7000", "1001");
        }
    }

    /** Blind transfer (11), transfer setup/complete (18/20) and direct transfer (98). */
    @Test
    public void transfers() throws Exception
    {
        Inbox in = asst1();
        try
        {
            NewCallEvent call = offer(in, "7000");
            answer(in, call.callID);
            // The blind transfer starts from an answered call; afterwards the listing has no leg
            // on 1501, so the call went to 3000 without asst1.
            in.request(new CallBlindTransferRequest(in.seq(), call.callID, "3000", true), CallBlindTransferResponse.class);
            dropped(in, call.callID);
            String blind = call(call.globalCallID);
            assertTrue(blind, blind.contains("party 3000 outside ringing") && !blind.contains("leg 1501"));
            Live.phone("hangup 7000");

            call = offer(in, "7000");
            String original = answer(in, call.callID);
            in.request(new CallSetupTransferRequest(in.seq(), original, "3000", true), CallSetupTransferResponse.class);
            // Transfer setup holds the original with reason 1 before the consult call to 3000
            // appears.
            in.take(CallHeldEvent.class, e -> original.equals(e.callID) && e.heldReason == 1);
            String consult = consult(in, false).callID;
            // The consult call is ringing at 3000 once its ringback event arrives, and only then
            // is it answered from the phone side.
            in.take(CallRingbackEvent.class, e -> consult.equals(e.callID));
            Live.phone("answer 3000");
            in.take(CallConnectedEvent.class, e -> consult.equals(e.callID));
            // Completing the transfer drops both the original and the consult call from the
            // console, leaving 7000 and 3000 connected.
            in.request(new CallCompleteTransferRequest(in.seq(), original, consult), CallCompleteTransferResponse.class);
            dropped(in, original);
            dropped(in, consult);
            String joined = call(call.globalCallID);
            assertTrue(joined, joined.contains("party 7000 outside connected") && joined.contains("party 3000 outside connected")
                               && !joined.contains("leg 1501"));
            Live.phone("hangup 7000");

            NewCallEvent first = offer(in, "7000");
            answer(in, first.callID);
            // The first call is held before the second is answered; direct transfer then joins the
            // two callers and both leave the proxy line.
            hold(in, first.callID, 0);
            NewCallEvent second = offer(in, "6000");
            answer(in, second.callID);
            in.request(new CallDirectTransferRequest(in.seq(), first.callID, second.callID), CallDirectTransferResponse.class);
            dropped(in, first.callID);
            dropped(in, second.callID);
            String direct = call(first.globalCallID);
            assertTrue(direct, direct.contains("party 7000 outside connected") && direct.contains("party 6000 outside connected")
                               && !direct.contains("leg 1501"));
        }
        finally
        {
            // 3000 is listed because the second case rang and answered it.
            in.end("7000", "6000", "3000");
        }
    }

    /**
     * Conference setup/complete (71/73) with 3000, then join (100) of a second call into it; a
     * full conference refuses another party.
     */
    @Test
    public void conferenceAndJoin() throws Exception
    {
        Inbox in = asst1();
        try
        {
            NewCallEvent call = offer(in, "7000");
            String conf = answer(in, call.callID);
            in.request(new CallSetupConferenceRequest(in.seq(), conf, "3000", true), CallSetupConferenceResponse.class);
            // Conference setup holds the original with reason 2, unlike the 1 of transfer setup.
            in.take(CallHeldEvent.class, e -> conf.equals(e.callID) && e.heldReason == 2);
            String consult = consult(in, true).callID;
            Live.phone("answer 3000");
            in.take(CallConnectedEvent.class, e -> consult.equals(e.callID));
            in.request(new CallCompleteConferenceRequest(in.seq(), conf, consult), CallCompleteConferenceResponse.class);
            dropped(in, consult);
            // Completing the conference reconnects the original call, whose calling name then
            // reads "Conference"; the consult call is dropped.
            in.take(CallConnectedEvent.class, e -> conf.equals(e.callID));
            in.take(CallPartyInfoChangedEvent.class, e -> conf.equals(e.callID) && "Conference".equals(e.callingPartyName));
            String three = call(call.globalCallID);
            // asst1's original leg stays in the conference: its listed id is still the console's
            // id without the 13-character device prefix.
            assertTrue(three, three.contains(" conference") && three.contains("party 3000 outside connected")
                              && three.contains("leg 1501 SEPAST000001 id=" + conf.substring(13) + " state=8"));

            // The conference is held so the next call can be answered; join then pulls that call
            // in and the conference connects again.
            hold(in, conf, 0);
            NewCallEvent other = offer(in, "6000");
            answer(in, other.callID);
            in.request(new CallJoinRequest(in.seq(), conf, new String[] { other.callID }), CallJoinResponse.class);
            dropped(in, other.callID);
            in.take(CallConnectedEvent.class, e -> conf.equals(e.callID));
            String four = call(call.globalCallID);
            assertTrue(four, four.contains("party 6000 outside connected") && four.contains("party 7000 outside connected"));

            // four parties fill the bridge: a fifth is refused with 8
            Response full = in.send(new CallSetupConferenceRequest(in.seq(), conf, "5000", true));
            // The cast assumes the refusal is a FailureResponse; any other answer stops the test
            // with a ClassCastException.
            assertEquals(8, ((FailureResponse) full).resultCode);
        }
        finally
        {
            in.end("7000", "3000", "6000");
        }
    }

    /** Make call (1) from the primary line, DTMF (102) on it, and intercom (24) to mgr1. */
    @Test
    public void makeCallDtmfIntercom() throws Exception
    {
        Inbox in = asst1();
        try
        {
            in.request(new MakeCallRequest(in.seq(), "1101", "3000", null, true), MakeCallResponse.class);
            NewCallEvent call = in.take(NewCallEvent.class, e -> "1101".equals(e.lineNumber) && "3000".equals(e.calledParty));
            in.take(CallRingbackEvent.class, e -> call.callID.equals(e.callID));
            Live.phone("answer 3000");
            in.take(CallConnectedEvent.class, e -> call.callID.equals(e.callID));
            in.request(new CallSendDTMFRequest(in.seq(), call.callID, "12#"), CallSendDTMFResponse.class);
            // The digits sent show in the call's listing as dtmf=12#.
            assertTrue(call(call.globalCallID).contains("dtmf=12#"));
            Live.phone("hangup 3000");
            // The far end hangs up, and the console sees the call dropped.
            dropped(in, call.callID);

            // The response names the manager and carries the intercom call's global id, checked
            // against the event below.
            MakeIntercomCallResponse r = in.request(new MakeIntercomCallRequest(in.seq(), "mgr1"), MakeIntercomCallResponse.class);
            assertEquals("mgr1", r.managerID);
            // The intercom call shows as a NewCallEvent for called party 2001, the line the
            // listing places on mgr1's phone.
            NewCallEvent intercom = in.take(NewCallEvent.class, e -> "2001".equals(e.calledParty));
            assertEquals(r.intercomCallID, intercom.globalCallID);
            assertTrue(call(r.intercomCallID).contains("leg 2001 SEPMGR000001"));
        }
        finally
        {
            // 1101 is hung up too in case asst1's own call is still up.
            in.end("3000", "1101");
        }
    }

    /**
     * The rules the call requests rest on: an unknown call id gets no answer; unhold while another
     * call is active, and a call made while one is active, fail with 7; a CTI refusal (hold of a
     * ringing call) fails with 6; an intercom call to an unknown manager fails with 3.
     */
    @Test
    public void callRequestRules() throws Exception
    {
        Inbox in = asst1();
        try
        {
            NewCallEvent first = offer(in, "7000");
            // The sequence number is reserved so the backlog can later be searched for an answer
            // to it.
            int unknown = in.seq();
            // Sent directly on the console so nothing waits for its answer.
            in.c.send(new CallHoldRequest(unknown, "SEPAST000001:1:999999"));
            // Holding the still-ringing first call is the refusal that gives 6.
            Response hold = in.send(new CallHoldRequest(in.seq(), first.callID));
            assertEquals(6, ((FailureResponse) hold).resultCode);
            // Only answers that arrived before the hold's response are in the backlog, so the
            // check covers those.
            assertTrue(in.backlog.stream().noneMatch(m -> m instanceof Response && ((Response) m).sequenceNumber == unknown));

            answer(in, first.callID);
            hold(in, first.callID, 0);
            NewCallEvent second = offer(in, "6000");
            answer(in, second.callID);
            // Unhold of the held first call fails with 7 while the second call is active.
            Response unhold = in.send(new CallUnHoldRequest(in.seq(), first.callID));
            assertEquals(7, ((FailureResponse) unhold).resultCode);
            // A new call while the second call is active also fails with 7.
            Response make = in.send(new MakeCallRequest(in.seq(), "1101", "3000", null, true));
            assertEquals(7, ((FailureResponse) make).resultCode);

            Response intercom = in.send(new MakeIntercomCallRequest(in.seq(), "nobody"));
            assertEquals(3, ((FailureResponse) intercom).resultCode);
        }
        finally
        {
            // Both callers are hung up; end ignores a number whose call has already ended.
            in.end("7000", "6000");
        }
    }
}
