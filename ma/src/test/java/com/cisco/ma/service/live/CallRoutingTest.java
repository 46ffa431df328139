package com.cisco.ma.service.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.AssistantWatchStatusChangedEvent;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.CallRemoteInUseEvent;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerConfigManagerData;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.MessageWaitingChangedEvent;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import com.cisco.ma.service.client.protocol.SetDNDStatusRequest;
import com.cisco.ma.service.client.protocol.SetDNDStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterStatusResponse;
import com.cisco.ma.service.client.protocol.SetSACStatusRequest;
import com.cisco.ma.service.client.protocol.SetSACStatusResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls through the telephony server's stand-in: calls to the proxy-line manager mgr1
 * (1001) offered at the route point and sent on by mgr1's settings to the assistant's proxy line
 * (1501) or to the manager, the manager's soft keys, and the shared line of mgr2 (1002). The
 * settings are changed as their users do (console of asst1, soft keys) and put back.
 */
public class CallRoutingTest
{
    private static final String MGR_PHONE = "SEPMGR000001";
    private static final String ASST_PHONE = "SEPAST000001";

    @BeforeClass
    public static void active() throws Exception
    {
        Live.awaitActive();
    }

    /**
     * An outside caller not on mgr1's inclusive list is offered at the route point and reaches
     * asst1's proxy line; asst1 answers. mgr1's phone shows the call as it goes.
     */
    @Test
    public void callToProxyLineManagerRingsAtAssistant() throws Exception
    {
        try (Live.Console asst1 = assistant("asst1", "asst1pass"))
        {
            String call = dial("7000", "1001");
            try
            {
                awaitLeg(call, "1501", ASST_PHONE, 2);
                NewCallEvent e = newCall(asst1, ASST_PHONE, "1501");
                assertEquals("7000", e.callingParty);
                assertEquals("1001", e.originalCalledParty);
                // mgr1 watches: the phone shows the caller while it rings and once answered
                awaitDisplay("<Text>Call From- 7000</Text>");
                Live.phone("answer 1501");
                awaitLeg(call, "1501", ASST_PHONE, 8);
                awaitDisplay("<Text>7000</Text>");
                hangup("7000");
                awaitDisplay("<Text>Assistant Watch- On</Text>");
            }
            finally
            {
                hangup("7000");
                logout(asst1, "asst1");
            }
        }
    }

    /**
     * Ring no answer: a call left ringing at the default assistant asst1 (1501) goes on, when
     * rnaTimeout (10 s) has passed, to mgr1's next available assistant asst3 (1503) as the same
     * call, and asst3's console is told of it.
     */
    @Test
    public void unansweredCallAtAssistantGoesToNextAssistantAfterRnaTimeout() throws Exception
    {
        try (Live.Console asst3 = assistant("asst3", "asst3pass");
             Live.Console asst1 = assistant("asst1", "asst1pass"))
        {
            String call = dial("7000", "1001");
            try
            {
                awaitLeg(call, "1501", ASST_PHONE, 2);
                long rang = System.currentTimeMillis();
                NewCallEvent first = newCall(asst1, ASST_PHONE, "1501");
                awaitLeg(call, "1503", "SEPAST000003", 2);
                assertTrue(System.currentTimeMillis() - rang > 8000);
                NewCallEvent next = newCall(asst3, "SEPAST000003", "1503");
                assertEquals(first.globalCallID, next.globalCallID);
                assertEquals("7000", next.callingParty);
                assertEquals("1001", next.originalCalledParty);
            }
            finally
            {
                hangup("7000");
                logout(asst1, "asst1");
                logout(asst3, "asst3");
            }
        }
    }

    /**
     * The routing rules of Manager.handleRoutePointNewCallEvent and FilterList: the inclusive list
     * keeps its callers for the manager, the exclusive list sends its callers to the assistant,
     * filter off or no assistant sends all to the manager, SAC sends to the assistant even a call
     * the filter kept, and DND silences the manager's lines without changing the route.
     */
    @Test
    public void routingRules() throws Exception
    {
        try (Live.Console asst1 = assistant("asst1", "asst1pass"))
        {
            try
            {
                // inclusive (seed): only the inclusive list [5000] counts, its callers stay with the manager
                route("5000", "1001", MGR_PHONE);
                route("6000", "1501", ASST_PHONE);

                // exclusive: only the exclusive list [6xxx] counts, its callers go to the assistant;
                // characters other than digits are skipped, a longer number does not match
                filterMode(asst1, "exclusive", 2);
                route("6000", "1501", ASST_PHONE);
                route("6-000", "1501", ASST_PHONE);
                route("60000", "1001", MGR_PHONE);
                route("5000", "1001", MGR_PHONE);

                // filter off
                filter(asst1, false);
                route("6000", "1001", MGR_PHONE);

                // SAC on: divert target is the assistant, whatever the filter decided
                sac(asst1, true);
                route("6000", "1501", ASST_PHONE);
                filter(asst1, true);
                filterMode(asst1, "inclusive", 1);
                route("5000", "1501", ASST_PHONE);
                // SAC on with a number as divert target: the call rings that number
                ManagerConfigManagerData seed = managerConfig(asst1, null);
                managerConfig(asst1, new ManagerConfigManagerData("mgr1", seed.name, seed.assistants,
                        seed.defaultAssistant, 1, "3000", seed.inclusiveFilter, seed.exclusiveFilter));
                String call = dial("5000", "1001");
                try
                {
                    awaitCall(call, "party 3000 outside ringing");
                }
                finally
                {
                    hangup("5000");
                    managerConfig(asst1, seed);
                }
                sac(asst1, false);

                // DND on: the manager's ringer is off, the route stays
                dnd(asst1, true);
                Live.awaitPhones("  line 1001 instance=1 open ringer=1");
                route("5000", "1001", MGR_PHONE);
                dnd(asst1, false);
                Live.awaitPhones("  line 1001 instance=1 open ringer=0");

                // no assistant available: all to the manager
                available(asst1, "asst1", false);
                route("7000", "1001", MGR_PHONE);
                available(asst1, "asst1", true);
                route("7000", "1501", ASST_PHONE);
            }
            finally
            {
                restore(asst1);
                logout(asst1, "asst1");
            }
        }
    }

    /**
     * Watch (67), DND (69) and SAC (70) on mgr1's phone toggle their setting, tell the
     * assistant and redraw the phone's status display (text and icons); DND also silences the
     * manager's lines.
     */
    @Test
    public void managerSoftKeysToggleFeatures() throws Exception
    {
        try (Live.Console asst1 = assistant("asst1", "asst1pass"))
        {
            String seed = display(MGR_PHONE);
            assertTrue(seed, seed.contains("<Text>Assistant Watch- On</Text>"));
            try
            {
                softKey(67);
                assertFalse(asst1.await(AssistantWatchStatusChangedEvent.class).watchEnabled);
                awaitDisplay("<Text>Assistant Watch- Off</Text>");
                softKey(67);
                assertTrue(asst1.await(AssistantWatchStatusChangedEvent.class).watchEnabled);
                awaitDisplay(seed);

                softKey(69);
                assertTrue(asst1.await(DoNotDisturbStatusChangedEvent.class).dndEnabled);
                Live.awaitPhones("  line 1001 instance=1 open ringer=1");
                Live.awaitPhones("  line 2001 instance=2 open ringer=1");
                String dndOn = awaitOtherDisplay(seed);
                softKey(70);
                assertTrue(asst1.await(SACStatusChangedEvent.class).sacEnabled);
                awaitOtherDisplay(dndOn);
                softKey(69);
                assertFalse(asst1.await(DoNotDisturbStatusChangedEvent.class).dndEnabled);
                softKey(70);
                assertFalse(asst1.await(SACStatusChangedEvent.class).sacEnabled);
                awaitDisplay(seed);
                Live.awaitPhones("  line 1001 instance=1 open ringer=0");
                Live.awaitPhones("  line 2001 instance=2 open ringer=0");
            }
            finally
            {
                restore(asst1);
                logout(asst1, "asst1");
            }
        }
    }

    /**
     * Divert (65) sends the manager's ringing call to the assistant (mgr1's divert target),
     * intercept (66) takes the call ringing at the assistant to the manager and answers it, and
     * voice mail (68) sends the call to the pilot: the message left lights the lamp of 1001 and
     * the assistant is told; the manager listening to it puts the lamp out. Divert with no
     * assistant available goes to voice mail; a key for a call on a phone without one shows that
     * the key is not active.
     */
    @Test
    public void managerSoftKeysMoveCalls() throws Exception
    {
        try (Live.Console asst1 = assistant("asst1", "asst1pass"))
        {
            try
            {
                String call = dial("5000", "1001");
                awaitLeg(call, "1001", MGR_PHONE, 2);
                softKey(65);
                awaitLeg(call, "1501", ASST_PHONE, 2);
                hangup("5000");

                call = dial("7000", "1001");
                awaitLeg(call, "1501", ASST_PHONE, 2);
                softKey(66);
                awaitLeg(call, "1001", MGR_PHONE, 8);
                hangup("7000");

                call = dial("5000", "1001");
                awaitLeg(call, "1001", MGR_PHONE, 2);
                softKey(68);
                awaitCall(call, "  party 8000 voicemail connected");
                hangup("5000");
                Live.awaitPhones("  line 1001 instance=1 open ringer=0 lamp=on");
                assertTrue(asst1.await(MessageWaitingChangedEvent.class).mwiEnabled);
                listenToVoiceMail();
                assertFalse(asst1.await(MessageWaitingChangedEvent.class).mwiEnabled);

                // with no assistant available, divert sends the call to voice mail
                available(asst1, "asst1", false);
                call = dial("5000", "1001");
                awaitLeg(call, "1001", MGR_PHONE, 2);
                softKey(65);
                awaitCall(call, "  party 8000 voicemail connected");
                hangup("5000");
                Live.awaitPhones("  line 1001 instance=1 open ringer=0 lamp=on");
                listenToVoiceMail();

                // a key for a call when the phone has none
                softKey(68);
                Live.awaitPhones("device " + MGR_PHONE + " user=mgr1 registered open display=\"Key is not active\"");
            }
            finally
            {
                hangup("5000");
                hangup("7000");
                listenToVoiceMail();
                logout(asst1, "asst1");
            }
        }
    }

    /**
     * A call to mgr2's shared number 1002 rings on the manager's and the assistant's phones;
     * once the manager answers, the assistant's appearance is in use elsewhere; asst2's console
     * sees the new call and then that it is in use elsewhere.
     */
    @Test
    public void sharedLineCallShowsRemoteInUse() throws Exception
    {
        try (Live.Console asst2 = new Live.Console())
        {
            assertTrue(asst2.login("asst2", "asst2pass") instanceof AuthenticateResponse);
            asst2.send(new AssistantInitCompleteRequest(asst2.nextSequence()));
            asst2.await(AssistantInitCompleteResponse.class);
            String call = dial("7000", "1002");
            try
            {
                awaitLeg(call, "1002", "SEPMGR000002", 2);
                awaitLeg(call, "1002", "SEPAST000002", 2);
                NewCallEvent e = newCall(asst2, "SEPAST000002", "1002");
                assertEquals("7000", e.callingParty);
                Live.phone("answer 1002");
                awaitLeg(call, "1002", "SEPMGR000002", 8);
                assertTrue(awaitLeg(call, "1002", "SEPAST000002", 16).contains("remote-in-use"));
                CallRemoteInUseEvent r = asst2.await(CallRemoteInUseEvent.class);
                assertEquals(e.callID, r.callID);
                assertEquals("1002", r.lineNumber);
                assertTrue(r.isRemoteInUse);
            }
            finally
            {
                hangup("7000");
                logout(asst2, "asst2");
            }
        }
    }

    // ---- helpers ----

    private static long lastKey;

    /**
     * Presses a soft key on mgr1's phone. The service logs out a manager whose presses come at 4
     * or more a second (judged every 10 presses), so presses here are 300 ms apart at least.
     */
    private static void softKey(int code) throws Exception
    {
        long wait = lastKey + 300 - System.currentTimeMillis();
        if (wait > 0)
            Thread.sleep(wait);
        Live.phone("softkey " + MGR_PHONE + " " + code);
        lastKey = System.currentTimeMillis();
    }

    /** mgr1 calls the voice-mail pilot and hangs up: the lamp of 1001 goes out. */
    private static void listenToVoiceMail() throws Exception
    {
        dial("1001", "8000");
        hangup("1001");
        Live.awaitPhones("  line 1001 instance=1 open ringer=0 lamp=off");
    }

    /** What the phone's status display shows (the data the service last sent it). */
    private static String display(String device) throws Exception
    {
        Matcher m = Pattern.compile("(?m)^device " + device + " .* data=\"(.*)\"$").matcher(Live.phone("calls"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void awaitDisplay(String text) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        String shown = "";
        while (System.currentTimeMillis() < end && !(shown = display(MGR_PHONE)).contains(text))
            Thread.sleep(100);
        assertTrue(shown, shown.contains(text));
    }

    private static String awaitOtherDisplay(String before) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        String shown = before;
        while (System.currentTimeMillis() < end && (shown = display(MGR_PHONE)).equals(before))
            Thread.sleep(100);
        assertFalse(shown, shown.equals(before));
        return shown;
    }

    /** Logs the assistant in on a console, opens its lines and makes it available. */
    private static Live.Console assistant(String user, String password) throws Exception
    {
        Live.Console c = new Live.Console();
        try
        {
            assertTrue(c.login(user, password) instanceof AuthenticateResponse);
            c.send(new AssistantInitCompleteRequest(c.nextSequence()));
            c.await(AssistantInitCompleteResponse.class);
            available(c, user, true);
            return c;
        }
        catch (Exception | AssertionError e)
        {
            c.send(new AssistantLogoutRequest(c.nextSequence(), user));
            c.close();
            throw e;
        }
    }

    /**
     * Sets the assistant's availability. Made available, it is selected by its manager once its
     * lines are in service too, which may come before or after the response: the selection sends
     * the manager's status, the filter mode last.
     */
    private static void available(Live.Console c, String user, boolean on) throws Exception
    {
        c.send(new SetAssistantAvailableStatusRequest(c.nextSequence(), user, on));
        boolean answered = false, selected = !on;
        while (!answered || !selected)
        {
            Message m = c.await(Message.class);
            answered |= m instanceof SetAssistantAvailableStatusResponse;
            selected |= m instanceof FilterModeStatusChangedEvent;
        }
    }

    /** Logs the assistant out; the service then closes the connection. */
    private static void logout(Live.Console c, String user) throws Exception
    {
        c.send(new AssistantLogoutRequest(c.nextSequence(), user));
        c.awaitClosed();
    }

    // Each setting tells the console of its change before it answers the request.

    private static void filter(Live.Console c, boolean on) throws Exception
    {
        c.send(new SetFilterStatusRequest(c.nextSequence(), "mgr1", on));
        assertEquals(on, c.await(FilterStatusChangedEvent.class).filterEnabled);
        c.await(SetFilterStatusResponse.class);
    }

    private static void filterMode(Live.Console c, String mode, int type) throws Exception
    {
        c.send(new SetFilterModeStatusRequest(c.nextSequence(), "mgr1", mode));
        assertEquals(type, c.await(FilterModeStatusChangedEvent.class).filterMode);
        c.await(SetFilterModeStatusResponse.class);
    }

    private static void sac(Live.Console c, boolean on) throws Exception
    {
        c.send(new SetSACStatusRequest(c.nextSequence(), "mgr1", on));
        assertEquals(on, c.await(SACStatusChangedEvent.class).sacEnabled);
        c.await(SetSACStatusResponse.class);
    }

    /** mgr1's configuration as asst1's console reads it; updated first to the data given, if any. */
    private static ManagerConfigManagerData managerConfig(Live.Console c, ManagerConfigManagerData update) throws Exception
    {
        if (update != null)
        {
            c.send(new ManagerConfigUpdateInfoRequest(c.nextSequence(), "asst1", new ManagerConfigManagerData[] { update }));
            c.await(ManagerConfigUpdateInfoResponse.class);
        }
        c.send(new ManagerConfigGetAssistantInfoRequest(c.nextSequence(), "asst1"));
        return c.await(ManagerConfigGetAssistantInfoResponse.class).managers[0];
    }

    private static void dnd(Live.Console c, boolean on) throws Exception
    {
        c.send(new SetDNDStatusRequest(c.nextSequence(), "mgr1", on));
        assertEquals(on, c.await(DoNotDisturbStatusChangedEvent.class).dndEnabled);
        c.await(SetDNDStatusResponse.class);
    }

    /** Puts mgr1's filter, filter mode, SAC and DND back to the seed's values. */
    private static void restore(Live.Console c) throws Exception
    {
        c.send(new SetFilterStatusRequest(c.nextSequence(), "mgr1", true));
        c.await(SetFilterStatusResponse.class);
        c.send(new SetFilterModeStatusRequest(c.nextSequence(), "mgr1", "inclusive"));
        c.await(SetFilterModeStatusResponse.class);
        c.send(new SetSACStatusRequest(c.nextSequence(), "mgr1", false));
        c.await(SetSACStatusResponse.class);
        c.send(new SetDNDStatusRequest(c.nextSequence(), "mgr1", false));
        c.await(SetDNDStatusResponse.class);
    }

    /** A call from the outside number to 1001 rings on that line of that phone; then hung up. */
    private static void route(String from, String line, String device) throws Exception
    {
        String call = dial(from, "1001");
        try
        {
            awaitLeg(call, line, device, 2);
        }
        finally
        {
            hangup(from);
        }
    }

    /** The console's next NewCallEvent for that line of that device. */
    private static NewCallEvent newCall(Live.Console c, String device, String line) throws Exception
    {
        for (;;)
        {
            NewCallEvent e = c.await(NewCallEvent.class);
            if (device.equals(e.deviceName) && line.equals(e.lineNumber))
                return e;
        }
    }

    /** Dials from a number to a number; the call's global call id. */
    private static String dial(String from, String to) throws Exception
    {
        Matcher m = Pattern.compile("call (\\S+)").matcher(Live.phone("dial " + from + " " + to));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void hangup(String number) throws Exception
    {
        try
        {
            Live.phone("hangup " + number);
        }
        catch (java.io.IOException e)
        {
            // the call was gone already
        }
    }

    /** Waits until the call has a leg on that line of that device in that state; the leg's listing. */
    private static String awaitLeg(String call, String line, String device, int state) throws Exception
    {
        Pattern leg = Pattern.compile("(?m)^  leg " + line + " " + device + " id=\\S+ state=" + state + "\\b.*$");
        long end = System.currentTimeMillis() + 20000;
        String block = "";
        while (System.currentTimeMillis() < end)
        {
            block = block(Live.phone("calls"), call);
            Matcher m = leg.matcher(block);
            if (m.find())
                return m.group();
            Thread.sleep(100);
        }
        fail("call " + call + " never had a leg on " + line + " " + device + " in state " + state + ":\n" + block);
        return block;
    }

    private static void awaitCall(String call, String text) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        String block = "";
        while (System.currentTimeMillis() < end && !(block = block(Live.phone("calls"), call)).contains(text))
            Thread.sleep(100);
        assertTrue(block, block.contains(text));
    }

    /** The lines of one call in the `calls` listing. */
    private static String block(String calls, String call)
    {
        StringBuilder b = new StringBuilder();
        boolean in = false;
        for (String l : calls.split("\n"))
        {
            if (l.startsWith("call ") || l.startsWith("device "))
                in = l.startsWith("call " + call + " ");
            if (in)
                b.append(l).append('\n');
        }
        return b.toString();
    }
}
