package com.cisco.ma.service.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ma.service.client.protocol.AssistantInitCompleteRequest;
import com.cisco.ma.service.client.protocol.AssistantInitCompleteResponse;
import com.cisco.ma.service.client.protocol.AssistantLogoutRequest;
import com.cisco.ma.service.client.protocol.AuthenticateResponse;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.FilteringDownStatusChangedEvent;
import com.cisco.ma.service.client.protocol.FilteringDownStatusRequest;
import com.cisco.ma.service.client.protocol.FilteringDownStatusResponse;
import com.cisco.ma.service.client.protocol.HeartbeatMessage;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.LineOutOfServiceEvent;
import com.cisco.ma.service.client.protocol.LoginStatusChangedEvent;
import com.cisco.ma.service.client.protocol.MakeCallRequest;
import com.cisco.ma.service.client.protocol.MakeCallResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.ProviderInServiceClientEvent;
import com.cisco.ma.service.client.protocol.ProviderOutOfServiceClientEvent;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusRequest;
import com.cisco.ma.service.client.protocol.SetAssistantAvailableStatusResponse;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up and run-time jobs: what the start leaves behind in the service's outputs
 * (working directory ma, as for the test JVM), settings changed in the config database's data
 * file while the service runs, the call-control server and a phone going away and back, and the
 * command-line directory search.
 */
public class StartupJobsTest
{
    private static final File DATA = new File(System.getProperty("stubs.data"), "configdb.properties");
    private static final File TRACE = new File("target/trace");

    @BeforeClass
    public static void active() throws Exception
    {
        Live.awaitActive();
    }

    /** asst1 on a new console, logged in and with its lines opened (init complete). */
    private static Live.Console asst1() throws Exception
    {
        Live.Console c = new Live.Console();
        Message m = c.login("asst1", "asst1pass");
        assertTrue("login answered " + m, m instanceof AuthenticateResponse);
        c.send(new AssistantInitCompleteRequest(c.nextSequence()));
        c.await(AssistantInitCompleteResponse.class);
        return c;
    }

    private static void logout(Live.Console c) throws Exception
    {
        c.send(new AssistantLogoutRequest(c.nextSequence(), "asst1"));
        c.awaitClosed();
    }

    /** Polls the condition for up to 15 s. */
    private static void await(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                fail(what);
            Thread.sleep(200);
        }
    }

    /** The text of the files in target/trace whose names start with the prefix. */
    private static String trace(String prefix) throws IOException
    {
        StringBuilder b = new StringBuilder();
        File[] files = TRACE.listFiles((d, n) -> n.startsWith(prefix));
        for (File f : files == null ? new File[0] : files)
            b.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return b.toString();
    }

    /** A phone-service request naming a new device; whether its debug line reached the prefix's trace files. */
    private static boolean traced(String prefix) throws IOException
    {
        String probe = "Probe" + System.nanoTime();
        Live.get("cmd=doPhoneService&Name=" + probe);
        return trace(prefix).contains("deviceName=" + probe);
    }

    /** Replaces a line of the running service's config database data file. */
    private static void setData(String line, String newLine) throws IOException
    {
        String text = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        assertTrue(line + " in " + DATA, text.contains("\n" + line + "\n"));
        Files.write(DATA.toPath(), text.replace("\n" + line + "\n", "\n" + newLine + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String lastStartOrStop() throws IOException
    {
        String last = "";
        for (String line : Files.readAllLines(new File("target/alarms.log").toPath()))
            if (line.contains(" IPMAStarted") || line.contains(" IPMAStopped"))
                last = line;
        return last;
    }

    /** Init → ACTIVE with every part of the start in place. */
    @Test
    public void startBringsUpEveryPart() throws Exception
    {
        try (Live.Console c = asst1())
        {
            long idleSince = System.currentTimeMillis();
            // start-up work finished: the start alarm
            await("no IPMAStarted after the last stop", () -> lastStartOrStop().contains(" IPMAStarted"));
            // the service trace and change log
            assertTrue(traced("ma_Service"));
            assertTrue(new File(TRACE, "ma_ChangeLog1.txt").isFile() || new File(TRACE, "ma_ChangeLog2.txt").isFile());
            // users loaded (the login above), the directory's controlled-device list audited
            String directory = new String(Files.readAllBytes(new File(DATA.getParentFile(), "directory.xml").toPath()), StandardCharsets.UTF_8);
            assertTrue(directory, directory.matches("(?s).*<appuser id=\"IPMASysUser\">(<device name=\"SEPMGR00000[12]\"/>){2}</appuser>.*"));
            // CTI provider open: the route point and the managers' lines
            String phones = Live.phone("calls");
            assertTrue(phones, phones.matches("(?s).*device MARoutePoint user= registered open.*\n  line 9000 instance=1 open .*"));
            assertTrue(phones, phones.matches("(?s).*device SEPMGR000001 user=mgr1 registered open.*\n  line 1001 instance=1 open .*"));
            // heartbeats once the console has been sent nothing for heartbeatInterval (30 s)
            c.await(HeartbeatMessage.class, 45000);
            assertTrue(System.currentTimeMillis() - idleSince >= 25000);
            logout(c);
        }
    }

    /** A trace level changed in the data file switches the running service's debug trace. */
    @Test
    public void traceLevelChangeReachesTheService() throws Exception
    {
        assertTrue(traced("ma_Service"));
        try
        {
            setData("traceLevel=2", "traceLevel=1");
            await("debug trace still on at level 1 (Error)", () -> !traced("ma_Service"));
        }
        finally
        {
            setData("traceLevel=1", "traceLevel=2");
        }
        await("debug trace not back at level 2", () -> traced("ma_Service"));
    }

    /** A new trace file name re-creates the service and change-log writers. */
    @Test
    public void traceFileChangeRecreatesTheWriters() throws Exception
    {
        File[] old = TRACE.listFiles((d, n) -> n.startsWith("ma2_"));
        for (File f : old == null ? new File[0] : old)
            f.delete();
        try
        {
            setData("fileName=target/trace/ma.txt", "fileName=target/trace/ma2.txt");
            await("no trace in ma2_Service*", () -> traced("ma2_Service"));
            assertTrue(new File(TRACE, "ma2_ChangeLog1.txt").isFile());
        }
        finally
        {
            setData("fileName=target/trace/ma2.txt", "fileName=target/trace/ma.txt");
        }
        await("no trace in ma_Service* again", () -> traced("ma_Service"));
        assertFalse(traced("ma2_Service"));
    }

    /** Calls from asst1's 1101 to the typed number; the number the switch was asked to call. */
    private static String dialled(Live.Console c, String typed, boolean dialable) throws Exception
    {
        c.send(new MakeCallRequest(c.nextSequence(), "1101", typed, null, dialable));
        c.await(MakeCallResponse.class);
        Matcher m = Pattern.compile("calling=1101 called=(\\S+)").matcher(Live.awaitPhones("calling=1101 "));
        assertTrue(m.find());
        Live.phone("hangup 1101");
        await("call from 1101 not ended", () -> !Live.phone("calls").contains("calling=1101 "));
        return m.group(1);
    }

    /** A dial rule changed in the data file translates the numbers typed at the console. */
    @Test
    public void dialRuleChangeTranslatesTypedNumbers() throws Exception
    {
        try (Live.Console c = asst1())
        {
            assertEquals("7000", dialled(c, "0 7000", false));
            // a number marked dialable goes out as typed
            assertEquals("07000", dialled(c, "07000", true));
            try
            {
                setData("1=0|5|1|", "1=0|5|1|9");
                long end = System.currentTimeMillis() + 15000;
                String now;
                while (!(now = dialled(c, "07000", false)).equals("97000") && System.currentTimeMillis() < end)
                    Thread.sleep(300);
                assertEquals("97000", now);
            }
            finally
            {
                setData("1=0|5|1|9", "1=0|5|1|");
            }
            long end = System.currentTimeMillis() + 15000;
            while (!dialled(c, "07000", false).equals("7000"))
            {
                assertTrue("rule not taken back", System.currentTimeMillis() < end);
                Thread.sleep(300);
            }
            logout(c);
        }
    }

    /** The call-control server out of service and back: consoles told, filtering down, lines back. */
    @Test
    public void providerOutOfServiceAndBack() throws Exception
    {
        try (Live.Console c = asst1())
        {
            File alarms = new File("target/alarms.log");
            long before = alarms.length(), up = before;
            try
            {
                Live.phone("down");
                expect(c, m -> m instanceof ProviderOutOfServiceClientEvent, filteringDown(true), asst1Line(false));
                // while out of service: still ACTIVE, filtering reported down, calls refused
                assertEquals("4", Live.get("cmd=doServerStatus").trim());
                c.send(new FilteringDownStatusRequest(c.nextSequence()));
                assertTrue(c.await(FilteringDownStatusResponse.class).status);
                c.send(new MakeCallRequest(c.nextSequence(), "1101", "7000", null, true));
                c.await(FailureResponse.class);
            }
            finally
            {
                up = alarms.length();
                Live.phone("up");
            }
            expect(c, m -> m instanceof ProviderInServiceClientEvent, filteringDown(false), asst1Line(true));
            c.send(new FilteringDownStatusRequest(c.nextSequence()));
            assertFalse(c.await(FilteringDownStatusResponse.class).status);
            String phones = Live.phone("calls");
            assertTrue(phones, phones.contains("  line 9000 instance=1 open "));
            assertTrue(phones, phones.contains("  line 1101 instance=1 open "));
            String raised = new String(Files.readAllBytes(alarms.toPath()), StandardCharsets.UTF_8).substring((int) before);
            assertTrue(raised, raised.matches("(?s).*IPMAApplicationError.*IPMAInformation.*"));
            // filtering back up raises no filtering-down alarm
            String sinceUp = raised.substring((int) (up - before));
            assertFalse(sinceUp, sinceUp.contains("IPMAFilteringDown"));
            logout(c);
        }
    }

    /** The assistant shown on mgr1's phone-service menu. */
    private static String mgr1Assistant() throws IOException
    {
        Matcher m = Pattern.compile("<Name>Assistant: ([^<]*)</Name>").matcher(Live.get("cmd=doPhoneService&Name=SEPMGR000001"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Reads the console's messages until each condition has accepted one of them; fails after 20 s. */
    @SafeVarargs
    private static void expect(Live.Console c, Predicate<Message>... conditions) throws Exception
    {
        List<Predicate<Message>> left = new ArrayList<>(Arrays.asList(conditions));
        long end = System.currentTimeMillis() + 20000;
        while (!left.isEmpty())
        {
            Message m = c.poll(Math.max(1, end - System.currentTimeMillis()));
            if (m == null)
                fail(left.size() + " of " + conditions.length + " messages not received");
            left.removeIf(p -> p.test(m));
        }
    }

    private static Predicate<Message> loginStatus(boolean loggedIn)
    {
        return m -> m instanceof LoginStatusChangedEvent && ((LoginStatusChangedEvent) m).loggedIn == loggedIn
                && "mgr1".equals(((LoginStatusChangedEvent) m).userID);
    }

    private static Predicate<Message> filteringDown(boolean down)
    {
        return m -> m instanceof FilteringDownStatusChangedEvent && ((FilteringDownStatusChangedEvent) m).status == down;
    }

    private static Predicate<Message> asst1Line(boolean inService)
    {
        return m -> inService ? m instanceof LineInServiceEvent && "SEPAST000001".equals(((LineInServiceEvent) m).deviceName)
                : m instanceof LineOutOfServiceEvent && "SEPAST000001".equals(((LineOutOfServiceEvent) m).deviceName);
    }

    /** asst1's phone unregistered and registered again: mgr1 loses and regains its assistant. */
    @Test
    public void deviceUnregisteredAndRegisteredAgain() throws Exception
    {
        try (Live.Console c = asst1())
        {
            c.send(new SetAssistantAvailableStatusRequest(c.nextSequence(), "asst1", true));
            expect(c, loginStatus(true), m -> m instanceof SetAssistantAvailableStatusResponse);
            assertEquals("Alice Assistant", mgr1Assistant());
            try
            {
                Live.phone("unregister SEPAST000001");
                expect(c, loginStatus(false), asst1Line(false));
                assertEquals("", mgr1Assistant());
            }
            finally
            {
                Live.phone("register SEPAST000001");
            }
            expect(c, loginStatus(true), asst1Line(true));
            assertEquals("Alice Assistant", mgr1Assistant());
            logout(c);
        }
    }

    /** ldap.Test reads a typed name and prints the directory's entries for it, and ends with its input. */
    @Test(timeout = 60000)
    public void ldapTestPrintsDirectoryResults() throws Exception
    {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "com.cisco.ma.service.ldap.Test").redirectErrorStream(true).start();
        try
        {
            OutputStream in = p.getOutputStream();
            in.write("Alice\n".getBytes(StandardCharsets.US_ASCII));
            in.flush();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder printed = new StringBuilder();
            for (String line; (line = out.readLine()) != null && !line.startsWith("*****"); )
                printed.append(line).append('\n');
            String text = printed.toString();
            assertTrue(text, text.contains("Directory RESULTS"));
            assertTrue(text, text.contains("ErrorCode:0"));
            assertTrue(text, text.contains("Alice Assistant"));
            assertTrue(text, text.contains("1101"));
            in.close();
            assertTrue("ends when its input ends", p.waitFor(20, TimeUnit.SECONDS));
        }
        finally
        {
            p.destroy();
        }
    }
}
