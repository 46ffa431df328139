/*
 * Exercises a running service end to end over its console socket, logged in as the assistant
 * asst1. Each test opens a Live.Console and logs in through asst1(). It then sends requests
 * numbered by nextSequence() and waits for typed answers with await, poll or expect. Meanwhile
 * Live.awaitPhones, Live.phone and Live.post observe and drive the phone side. All tests share the
 * service's state, so each logs asst1 out in a finally block, because loginRefused shows a second
 * login of the same assistant is refused, and each setting a test changes is written back.
 */
package com.cisco.ma.service.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ma.service.client.protocol.AssistantDataRequest;
import com.cisco.ma.service.client.protocol.AssistantDataResponse;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.DirectorySearchRequest;
import com.cisco.ma.service.client.protocol.DirectorySearchResponse;
import com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilterStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilteringDownStatusRequest;
import com.cisco.ma.service.client.protocol.FilteringDownStatusResponse;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.GetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.HeartbeatMessage;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigGetAssistantInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerConfigGetManagerInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigManagerData;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoRequest;
import com.cisco.ma.service.client.protocol.ManagerConfigUpdateInfoResponse;
import com.cisco.ma.service.client.protocol.ManagerDataRequest;
import com.cisco.ma.service.client.protocol.ManagerDataResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.NewCallEvent;
import com.cisco.ma.service.client.protocol.SACStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ServiceParametersRequest;
import com.cisco.ma.service.client.protocol.ServiceParametersResponse;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsRequest;
import com.cisco.ma.service.client.protocol.SetAssistantSettingsResponse;
import com.cisco.ma.service.client.protocol.SetDNDStatusRequest;
import com.cisco.ma.service.client.protocol.SetDNDStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterModeStatusResponse;
import com.cisco.ma.service.client.protocol.SetFilterStatusRequest;
import com.cisco.ma.service.client.protocol.SetFilterStatusResponse;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsRequest;
import com.cisco.ma.service.client.protocol.SetImmediateDivertSettingsResponse;
import com.cisco.ma.service.client.protocol.SetSACStatusRequest;
import com.cisco.ma.service.client.protocol.SetSACStatusResponse;
import com.cisco.ma.service.client.protocol.UserDirectoryEntry;
import com.cisco.ma.service.client.protocol.VersionRequest;
import com.cisco.ma.service.client.protocol.VersionResponse;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The assistants' desktop console jobs through MITRAServerPort, as asst1 (proxy line
 * 1501 serving mgr1).
 */
public class DesktopJobsTest
{
    /**
     * Runs once before any test, because every test needs the service accepting consoles;
     * Live.awaitActive blocks until it does.
     */
    @BeforeClass
    public static void active() throws Exception
    {
        Live.awaitActive();
    }

    /** Logs asst1 in on a new console; fails unless the service answers AuthenticateResponse. */
    private static Live.Console asst1() throws Exception
    {
        // Each call opens a fresh connection, which the caller later ends through logout.
        Live.Console c = new Live.Console();
        Message m = c.login("asst1", "asst1pass");
        // The message text carries whatever came back, such as a FailureResponse when asst1 is
        // still logged in from an earlier test, so a failed assertion shows the cause.
        assertTrue("login answered " + m, m instanceof AuthenticateResponse);
        return c;
    }

    /** Logs the console's assistant out with AssistantLogoutRequest and waits for the socket to close. */
    private static void logout(Live.Console c, String userID) throws Exception
    {
        // The request names the user explicitly and takes the next sequence number like every
        // other request.
        c.send(new AssistantLogoutRequest(c.nextSequence(), userID));
        // Waiting for the close makes the logout finish before the next login of asst1, which
        // loginRefused shows is refused while a session is still open.
        c.awaitClosed();
    }

    /** Version, service parameters and filtering-down status, before any login. */
    @Test
    public void serviceInformation() throws Exception
    {
        // There is no login here: all three requests are served on an unauthenticated connection,
        // unlike AssistantDataRequest in requestBeforeLogin, and try-with-resources closes the
        // console.
        try (Live.Console c = new Live.Console())
        {
            c.send(new VersionRequest(c.nextSequence()));
            VersionResponse v = c.await(VersionResponse.class);
            assertNotNull(v.version);
            assertFalse(v.version.isEmpty());

            c.send(new ServiceParametersRequest(c.nextSequence()));
            ServiceParametersResponse p = c.await(ServiceParametersResponse.class);
            // Both intervals are 30000 ms; heartbeatAndTimeout builds its timing bounds on this
            // same heartbeat interval.
            assertEquals(30000, p.heartbeatInterval);
            assertEquals(30000, p.requestTimeoutInterval);
            // Only the first backup server is checked, and only its port suffix, so the host part
            // in front of ":" + CONSOLE_PORT may be anything.
            assertTrue(p.backupServers[0].endsWith(":" + Live.CONSOLE_PORT));

            // the route point is registered: filtering is not down
            c.send(new FilteringDownStatusRequest(c.nextSequence()));
            assertFalse(c.await(FilteringDownStatusResponse.class).status);
        }
    }

    /**
     * Login, assistant and manager data, init complete opens the assistant's lines, logout
     * closes them and ends the connection; the assistant can log in again.
     */
    @Test
    public void loginSessionLogout() throws Exception
    {
        // asst1() is outside the try, so a failed login skips the logout in finally.
        Live.Console c = asst1();
        try
        {
            c.send(new AssistantDataRequest(c.nextSequence(), "asst1"));
            AssistantDataResponse a = c.await(AssistantDataResponse.class);
            assertEquals("asst1", a.userID);
            assertEquals("Alice Assistant", a.name);
            assertEquals("SEPAST000001", a.deviceName);
            assertEquals("2101", a.intercomLineNumber);
            assertArrayEquals(new String[] { "1501" }, a.proxyLines);
            assertArrayEquals(new String[] { "1101" }, a.primaryLines);
            assertEquals(1, a.immediateDivertType);
            assertEquals("3000", a.immediateDivertTarget);
            assertFalse(a.usesSharedLines);

            c.send(new ManagerDataRequest(c.nextSequence(), "1501"));
            ManagerDataResponse m = c.await(ManagerDataResponse.class);
            assertEquals("mgr1", m.userID);
            assertEquals("Mary Manager", m.name);
            assertEquals("SEPMGR000001", m.deviceName);
            assertEquals("2001", m.intercomLineNumber);
            assertEquals("1001", m.lineNumber);
            // Two assistants are configured, but only the first entry of each array is checked; it
            // is asst1, which is also the default.
            assertEquals(2, m.numberOfAssistants);
            assertEquals("asst1", m.configuredAssistantsUserIDs[0]);
            assertEquals("Alice Assistant", m.configuredAssistantsUserNames[0]);
            assertEquals("asst1", m.defaultAssistantUserID);

            // The sequence number is kept so the response can be matched to this exact request.
            int seq = c.nextSequence();
            c.send(new AssistantInitCompleteRequest(seq));
            assertEquals(seq, c.await(AssistantInitCompleteResponse.class).sequenceNumber);
            // Only after init complete does the proxy line's second instance show as open on the
            // phones.
            Live.awaitPhones("line 1501 instance=2 open");
        }
        finally
        {
            // Logging out in finally frees asst1 even when an assertion above fails.
            logout(c, "asst1");
        }
        // After logout the same line instance returns to the ringer state, showing logout closes
        // what init complete opened.
        Live.awaitPhones("line 1501 instance=2 ringer");
        // A second login succeeding proves the first session fully ended; it is logged out at
        // once.
        logout(asst1(), "asst1");
    }

    /**
     * Init complete after a phone login replays the assistant's active calls to the console; a
     * desktop logout then leaves the phone session's lines open.
     */
    @Test
    public void initCompleteReplaysActiveCalls() throws Exception
    {
        // asst1 is first logged in on the phone device SEPAST000001 with a PIN, separately from
        // the console login; the returned page text serves as the assertion message.
        String phone = Live.post("doAsstLogin", "uid", "asst1", "pin", "12345", "Name", "SEPAST000001");
        assertFalse(phone, phone.contains("badLoginOrPinError"));
        try
        {
            Live.phone("dial 7000 1101");
            Live.awaitPhones("leg 1101 SEPAST000001");
            Live.Console c = asst1();
            try
            {
                c.send(new AssistantInitCompleteRequest(c.nextSequence()));
                NewCallEvent call = c.await(NewCallEvent.class);
                assertEquals("1101", call.lineNumber);
                assertEquals("7000", call.callingParty);
                assertEquals("1101", call.calledParty);
                c.await(AssistantInitCompleteResponse.class);
            }
            finally
            {
                // The call is hung up before the desktop logout, so the line state checked
                // afterwards reflects the logout alone.
                Live.phone("hangup 7000");
                logout(c, "asst1");
            }
            Live.awaitPhones("line 1101 instance=1 open");
        }
        finally
        {
            // The phone session is ended with the LogOut action in finally, so a failure above
            // does not leave asst1 logged in on the phone.
            Live.post("handleAction", "action", "LogOut", "uid", "asst1");
        }
        // Only once the phone session is gone does the line return to the ringer state.
        Live.awaitPhones("line 1101 instance=1 ringer");
    }

    /**
     * The service sends heartbeats to an idle console, a heartbeat from the console keeps the
     * session, and a console silent for two intervals is logged out.
     */
    @Test
    public void heartbeatAndTimeout() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            Message m;
            // 45000 ms is longer than one 30000 ms heartbeat interval, so an idle console should
            // receive at least one heartbeat from the service in that time.
            long end = System.currentTimeMillis() + 45000;
            // Other messages are skipped. The loop ends on a heartbeat or when poll returns null,
            // and the assertion below reports the null case.
            do
                m = c.poll(end - System.currentTimeMillis());
            while (m != null && !(m instanceof HeartbeatMessage));
            assertTrue("no heartbeat from the service", m instanceof HeartbeatMessage);
            // The console sends one heartbeat and then stays silent, so the timeout is measured
            // from this moment.
            c.send(new HeartbeatMessage());
            long answered = System.currentTimeMillis();
            // 80000 ms is above two 30000 ms intervals (60000 ms), so the wait covers the logout
            // for inactivity.
            c.awaitClosed(80000);
            long silent = System.currentTimeMillis() - answered;
            // Two intervals after the last heartbeat is 60000 ms, and the bound of 55000 ms sits
            // 5000 ms under that. A close after one interval, about 30000 ms, fails here, which
            // shows the console's heartbeat kept the session.
            assertTrue("logged out after " + silent + " ms", silent >= 55000);
        }
        finally
        {
            // close is used rather than logout because the service has already ended the session;
            // the fresh login afterwards checks that asst1 was freed, then logs out.
            c.close();
        }
        logout(asst1(), "asst1");
    }

    /** Refused logins: wrong password, a manager, an unknown user, an assistant already logged in. */
    @Test
    public void loginRefused() throws Exception
    {
        // c is outside the try-with-resources because it ends logged in as asst1 and is logged out
        // in finally; other only ever sees refused logins and is just closed.
        Live.Console c = new Live.Console();
        try (Live.Console other = new Live.Console())
        {
            // Each cast throws ClassCastException if the answer is not a FailureResponse. By the
            // cases here, wrong password gives 2, unknown user 3, a manager 4, and an assistant
            // already logged in 5.
            FailureResponse f = (FailureResponse) c.login("asst1", "wrongpass");
            assertEquals(2, f.resultCode);
            // other is reused for every refused attempt, so a refused login leaves the connection
            // usable.
            assertEquals(4, ((FailureResponse) other.login("mgr1", "mgr1pass")).resultCode);
            assertEquals(3, ((FailureResponse) other.login("nobody", "x")).resultCode);

            // asst1 logs in on c, the same connection whose wrong-password attempt was refused,
            // which makes the next attempt on other a duplicate login.
            assertTrue(c.login("asst1", "asst1pass") instanceof AuthenticateResponse);
            assertEquals(5, ((FailureResponse) other.login("asst1", "asst1pass")).resultCode);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /** A session request before login is not served, and the connection still is. */
    @Test
    public void requestBeforeLogin() throws Exception
    {
        try (Live.Console c = new Live.Console())
        {
            // AssistantDataRequest needs a login, so nothing comes back; poll waits 2000 ms and
            // yields null.
            c.send(new AssistantDataRequest(c.nextSequence(), "asst1"));
            assertNull(c.poll(2000));
            // A VersionRequest afterwards is still answered, proving the connection was not
            // dropped.
            c.send(new VersionRequest(c.nextSequence()));
            assertNotNull(c.await(VersionResponse.class).version);
        }
    }

    /**
     * Filter, filter mode, SAC and DND of mgr1 set from asst1's console: each is answered, the
     * status event reaches the selected assistant, and the manager's phone follows (DND turns the
     * ringers off). Every setting is put back.
     */
    @Test
    public void managerFeatures() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            // Init complete comes before the availability change; available(c, true) then returns
            // the LoginStatusChangedEvent showing asst1 as logged in.
            c.send(new AssistantInitCompleteRequest(c.nextSequence()));
            c.await(AssistantInitCompleteResponse.class);
            assertTrue(available(c, true).loggedIn);

            // Each setting is flipped to its other value and then restored. expect takes the
            // response and the status event in either order, and r[1] is the event because its
            // class is second in the call.
            c.send(new SetFilterStatusRequest(c.nextSequence(), "mgr1", false));
            Message[] r = expect(c, SetFilterStatusResponse.class, FilterStatusChangedEvent.class);
            assertFalse(((FilterStatusChangedEvent) r[1]).filterEnabled);
            c.send(new SetFilterStatusRequest(c.nextSequence(), "mgr1", true));
            r = expect(c, SetFilterStatusResponse.class, FilterStatusChangedEvent.class);
            assertTrue(((FilterStatusChangedEvent) r[1]).filterEnabled);

            // Filter mode is set by name: "exclusive" reports 2 and "inclusive" reports 1 in the
            // event, and inclusive is left set.
            c.send(new SetFilterModeStatusRequest(c.nextSequence(), "mgr1", "exclusive"));
            r = expect(c, SetFilterModeStatusResponse.class, FilterModeStatusChangedEvent.class);
            assertEquals(2, ((FilterModeStatusChangedEvent) r[1]).filterMode);
            c.send(new SetFilterModeStatusRequest(c.nextSequence(), "mgr1", "inclusive"));
            r = expect(c, SetFilterModeStatusResponse.class, FilterModeStatusChangedEvent.class);
            assertEquals(1, ((FilterModeStatusChangedEvent) r[1]).filterMode);

            // SAC is turned on and then off again, ending off.
            c.send(new SetSACStatusRequest(c.nextSequence(), "mgr1", true));
            r = expect(c, SetSACStatusResponse.class, SACStatusChangedEvent.class);
            assertTrue(((SACStatusChangedEvent) r[1]).sacEnabled);
            c.send(new SetSACStatusRequest(c.nextSequence(), "mgr1", false));
            r = expect(c, SetSACStatusResponse.class, SACStatusChangedEvent.class);
            assertFalse(((SACStatusChangedEvent) r[1]).sacEnabled);

            c.send(new SetDNDStatusRequest(c.nextSequence(), "mgr1", true));
            r = expect(c, SetDNDStatusResponse.class, DoNotDisturbStatusChangedEvent.class);
            assertTrue(((DoNotDisturbStatusChangedEvent) r[1]).dndEnabled);
            Live.awaitPhones("line 1001 instance=1 open ringer=1");
            c.send(new SetDNDStatusRequest(c.nextSequence(), "mgr1", false));
            r = expect(c, SetDNDStatusResponse.class, DoNotDisturbStatusChangedEvent.class);
            assertFalse(((DoNotDisturbStatusChangedEvent) r[1]).dndEnabled);
            Live.awaitPhones("line 1001 instance=1 open ringer=0");

            // Going unavailable last leaves asst1 unselected before logout, and the event then
            // reports loggedIn false.
            assertFalse(available(c, false).loggedIn);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /** Error paths: requests naming an unknown manager or an unknown assistant line. */
    @Test
    public void unknownManagerOrLine() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            // An unknown manager user ID gets a FailureResponse with code 3, the same code
            // loginRefused sees for an unknown user.
            c.send(new SetFilterStatusRequest(c.nextSequence(), "nobody", true));
            assertEquals(3, c.await(FailureResponse.class).resultCode);
            // For DND only the presence of a FailureResponse is checked, not its code.
            c.send(new SetDNDStatusRequest(c.nextSequence(), "nobody", true));
            assertNotNull(c.await(FailureResponse.class));
            // A proxy line with no manager, 9999, gives code 1.
            c.send(new ManagerDataRequest(c.nextSequence(), "9999"));
            assertEquals(1, c.await(FailureResponse.class).resultCode);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /**
     * Immediate divert target, settings blob and availability: set, read back, put back; going
     * available makes mgr1 select asst1, going unavailable deselects it.
     */
    @Test
    public void assistantSettings() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            // Divert type 2 is set with an empty target and read back through
            // AssistantDataRequest. Type 1 with target 3000 then restores the values
            // loginSessionLogout expects.
            c.send(new SetImmediateDivertSettingsRequest(c.nextSequence(), 2, ""));
            c.await(SetImmediateDivertSettingsResponse.class);
            c.send(new AssistantDataRequest(c.nextSequence(), "asst1"));
            assertEquals(2, c.await(AssistantDataResponse.class).immediateDivertType);
            c.send(new SetImmediateDivertSettingsRequest(c.nextSequence(), 1, "3000"));
            c.await(SetImmediateDivertSettingsResponse.class);
            c.send(new AssistantDataRequest(c.nextSequence(), "asst1"));
            AssistantDataResponse a = c.await(AssistantDataResponse.class);
            assertEquals(1, a.immediateDivertType);
            assertEquals("3000", a.immediateDivertTarget);

            // The settings blob is saved first so it can be written back whatever it held. "h8=1"
            // must read back unchanged, and the response also names the assistant.
            c.send(new GetAssistantSettingsRequest(c.nextSequence(), "asst1"));
            String before = c.await(GetAssistantSettingsResponse.class).settingsData;
            c.send(new SetAssistantSettingsRequest(c.nextSequence(), "asst1", "h8=1"));
            c.await(SetAssistantSettingsResponse.class);
            c.send(new GetAssistantSettingsRequest(c.nextSequence(), "asst1"));
            GetAssistantSettingsResponse g = c.await(GetAssistantSettingsResponse.class);
            assertEquals("asst1", g.assistantID);
            assertEquals("h8=1", g.settingsData);
            // The restore writes the saved string exactly as it was read.
            c.send(new SetAssistantSettingsRequest(c.nextSequence(), "asst1", before));
            c.await(SetAssistantSettingsResponse.class);

            // As in managerFeatures, init complete precedes the availability changes.
            c.send(new AssistantInitCompleteRequest(c.nextSequence()));
            c.await(AssistantInitCompleteResponse.class);
            // The event names the manager mgr1, whose selection of asst1 follows asst1's
            // availability: true here, false on the next call.
            LoginStatusChangedEvent in = available(c, true);
            assertEquals("mgr1", in.userID);
            assertTrue(in.loggedIn);
            assertFalse(available(c, false).loggedIn);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /**
     * mgr1's configuration read from asst1's console, changed (default assistant, divert target,
     * filters), read again and put back; the manager-info request is taken without an answer.
     */
    @Test
    public void managerConfiguration() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            // Returns the managers asst1 serves, of which only the first, mgr1, is read. Its
            // seeded configuration has divert type 2, inclusive filter 5000 and exclusive filter
            // 6xxx.
            c.send(new ManagerConfigGetAssistantInfoRequest(c.nextSequence(), "asst1"));
            ManagerConfigManagerData m = c.await(ManagerConfigGetAssistantInfoResponse.class).managers[0];
            assertEquals("mgr1", m.userID);
            assertEquals("Mary Manager", m.name);
            assertEquals("asst1", m.assistants[0].userID);
            assertEquals("asst1", m.defaultAssistant);
            assertEquals(2, m.divertTargetType);
            assertArrayEquals(new String[] { "5000" }, m.inclusiveFilter);
            assertArrayEquals(new String[] { "6xxx" }, m.exclusiveFilter);

            // The new record keeps m's name, assistants and default but sets divert type 1 to 3000
            // and adds 5001 to the inclusive filter; m itself stays untouched for the restore.
            ManagerConfigManagerData changed = new ManagerConfigManagerData("mgr1", m.name, m.assistants,
                    "asst1", 1, "3000", new String[] { "5000", "5001" }, new String[] { "6xxx" });
            c.send(new ManagerConfigUpdateInfoRequest(c.nextSequence(), "asst1", new ManagerConfigManagerData[] { changed }));
            c.await(ManagerConfigUpdateInfoResponse.class);
            // The inner finally writes m back even when a read-back assertion fails, so later
            // tests see the seeded configuration.
            try
            {
                c.send(new ManagerConfigGetAssistantInfoRequest(c.nextSequence(), "asst1"));
                ManagerConfigManagerData now = c.await(ManagerConfigGetAssistantInfoResponse.class).managers[0];
                assertEquals(1, now.divertTargetType);
                assertEquals("3000", now.divertTarget);
                assertArrayEquals(new String[] { "5000", "5001" }, now.inclusiveFilter);
            }
            finally
            {
                c.send(new ManagerConfigUpdateInfoRequest(c.nextSequence(), "asst1", new ManagerConfigManagerData[] { m }));
                c.await(ManagerConfigUpdateInfoResponse.class);
            }

            // 81 is accepted with no answer; the next request is answered as usual
            c.send(new ManagerConfigGetManagerInfoRequest(c.nextSequence(), "mgr1"));
            // The version request gets its own number so its answer can be matched. poll takes the
            // very next message, so any answer to the request before it would fail the instanceof
            // check.
            int seq = c.nextSequence();
            c.send(new VersionRequest(seq));
            Message next = c.poll(20000);
            assertTrue(String.valueOf(next), next instanceof VersionResponse);
            assertEquals(seq, ((VersionResponse) next).sequenceNumber);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /** A name finds the seeded person in the LDAP directory; the private entry stays hidden. */
    @Test
    public void directorySearch() throws Exception
    {
        Live.Console c = asst1();
        try
        {
            // Searching "Mary" finds exactly one entry: mgr1, with work number 1001 in Sales.
            c.send(new DirectorySearchRequest(c.nextSequence(), "Mary"));
            DirectorySearchResponse r = c.await(DirectorySearchResponse.class);
            assertTrue(r._gotResult);
            assertEquals(1, r._response.length);
            UserDirectoryEntry e = r._response[0];
            assertEquals("Mary Manager", e._fullName);
            assertEquals("1001", e._workNumber);
            assertEquals("Sales", e._department);
            assertEquals("mgr1", e._userID);

            // The search naming the private entry is still answered, but with a null entry array
            // rather than an empty one.
            c.send(new DirectorySearchRequest(c.nextSequence(), "Paula"));
            assertNull(c.await(DirectorySearchResponse.class)._response);
        }
        finally
        {
            logout(c, "asst1");
        }
    }

    /**
     * The first message of each of the types, in any order (a response and the events it causes may
     * arrive either way round); others are skipped. Fails after 20 s.
     */
    private static Message[] expect(Live.Console c, Class<?>... types) throws InterruptedException
    {
        // found[i] holds the first message of types[i]; missing counts the empty slots so the loop
        // stops as soon as all are filled.
        Message[] found = new Message[types.length];
        int missing = types.length;
        // One 20000 ms deadline covers all messages together, not each one, and each poll waits
        // only for the time left.
        long end = System.currentTimeMillis() + 20000;
        // left is recomputed on each pass; the loop ends when every type is found or the deadline
        // passes.
        for (long left; missing > 0 && (left = end - System.currentTimeMillis()) > 0; )
        {
            Message m = c.poll(left);
            // A message fills at most one slot: the first empty one whose type it matches. A
            // message whose slots are full, or that matches none, is dropped, and a null from a
            // timed-out poll matches nothing. For {SetFilterStatusResponse,
            // FilterStatusChangedEvent}, an event arriving first fills found[1] and missing drops
            // from 2 to 1; the response then fills found[0] and missing reaches 0.
            for (int i = 0; m != null && i < types.length; i++)
                if (found[i] == null && types[i].isInstance(m))
                {
                    found[i] = m;
                    missing--;
                    break;
                }
        }
        // Each empty slot fails the test, naming the type that never arrived.
        for (int i = 0; i < types.length; i++)
            assertNotNull("no " + types[i].getSimpleName() + " received", found[i]);
        return found;
    }

    /** Sets asst1's availability; answers the LoginStatusChangedEvent for mgr1 that follows. */
    private static LoginStatusChangedEvent available(Live.Console c, boolean available) throws Exception
    {
        // The request always names asst1, whichever console is passed.
        c.send(new SetAssistantAvailableStatusRequest(c.nextSequence(), "asst1", available));
        // Index 1 is the event because its class is second in the call to expect; the response is
        // only waited for.
        return (LoginStatusChangedEvent) expect(c, SetAssistantAvailableStatusResponse.class, LoginStatusChangedEvent.class)[1];
    }
}
