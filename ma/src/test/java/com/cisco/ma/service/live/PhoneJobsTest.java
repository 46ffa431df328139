package com.cisco.ma.service.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IP phone services as the phones use them: each page is fetched the way a phone
 * follows the URL of a menu item or soft key, and each effect is checked through another command,
 * page, or the phone's pushed display on the CTI stand-in's control port. Seed users: mgr1 (proxy
 * line, phone SEPMGR000001) with asst1 (SEPAST000001, PIN 12345), mgr2 (shared line, SEPMGR000002)
 * with asst2 (SEPAST000002, PIN 54321).
 */
public class PhoneJobsTest
{
    /**
     * Runs once before any test and waits up to the three minutes that Live.awaitActive allows for
     * the service the build started.
     */
    @BeforeClass
    public static void active() throws Exception
    {
        Live.awaitActive();
    }

    // ---- the manager's phone

    /** doPhoneService gives the manager menu; doPhoneMgrMenuSelect toggles filter on/off and mode. */
    @Test
    public void managerMenuTogglesFilterAndMode() throws Exception
    {
        // The current filter and mode are read from the menu and not assumed, so the test works in
        // whichever state earlier tests left the manager.
        String menu = page("cmd=doPhoneService&Name=SEPMGR000001");
        assertEquals("Manager Assistant", tag(menu, "Title"));
        assertEquals("Mary Manager", tag(menu, "Prompt"));
        String filter = value(menu, "Filter: ");
        String mode = value(menu, "Filter mode: ");

        // Snapshot of the pushed display line, taken before the toggle, so that awaitDisplayChange
        // can see the push the toggle causes.
        String shown = display("SEPMGR000001");
        // Follows the URL of the entry whose name starts with "Filter: ", for example "Filter:
        // On", as the phone would.
        String toggled = page(item(menu, "Filter: "));
        // The expected new value is "Off" when the filter was "On"; any other value is expected to
        // become "On".
        String filter2 = filter.equals("On") ? "Off" : "On";
        // For example, a filter that goes to Off must answer the prompt "Filter is off".
        assertEquals("Filter is " + filter2.toLowerCase(), tag(toggled, "Prompt"));
        assertEquals(filter2, value(toggled, "Filter: "));
        // The trailing newline pins the whole value, so a longer word that merely starts with "On"
        // cannot pass.
        assertTrue(page(item(menu, "Status")).contains("Filter: " + filter2 + "\n"));
        awaitDisplayChange("SEPMGR000001", shown);
        // Following the toggled page's own Filter entry flips it back, and the assertion checks
        // that the manager is left as found.
        assertEquals(filter, value(page(item(toggled, "Filter: ")), "Filter: "));

        toggled = page(item(menu, "Filter mode: "));
        String mode2 = mode.equals("Inclusive") ? "Exclusive" : "Inclusive";
        assertEquals(mode2 + " filter", tag(toggled, "Prompt"));
        assertTrue(page(item(menu, "Status")).contains("Filter mode: " + mode2 + "\n"));
        assertEquals(mode, value(page(item(toggled, "Filter mode: ")), "Filter mode: "));
    }

    /** doPhoneAssistantMenu / doPhoneSelectAssistant select an available assistant, none when none is. */
    @Test
    public void managerSelectsAssistant() throws Exception
    {
        // Expects no assistant online yet, which holds only if no earlier test left asst1 logged
        // in.
        String menu = page("cmd=doPhoneService&Name=SEPMGR000001");
        assertEquals("No assistants available", tag(page(item(menu, "Assistant: ")), "Text"));
        login("asst1", "12345", "SEPAST000001");
        try
        {
            String one = page(item(menu, "Assistant: "));
            assertEquals("One assistant available", tag(one, "Prompt"));
            assertEquals("Alice Assistant", value(one, "Assistant: "));
            // Built directly rather than followed from the menu; userid names the manager and
            // assist names the chosen assistant.
            String selected = page("cmd=doPhoneSelectAssistant&Name=SEPMGR000001&userid=mgr1&assist=asst1");
            assertEquals("Assistant selected", tag(selected, "Prompt"));
            // The "<" right after the name shows that the status text ends there, so the whole
            // assistant field is matched.
            assertTrue(page(item(menu, "Status")).contains("Assistant: Alice Assistant<"));
        }
        finally
        {
            // Logging out in finally keeps a failed assertion from leaving asst1 online for tests
            // that expect "No assistants available".
            logout("asst1");
        }
        // After logout the assistant field is empty, so the closing tag follows "Assistant: "
        // directly.
        assertTrue(page(item(menu, "Status")).contains("Assistant: <"));
    }

    /** doPhoneUpdateDevDisplay gives the manager's status; a shared-line manager gets the login status page. */
    @Test
    public void managerStatusAndLoginStatusPages() throws Exception
    {
        String status = page("cmd=doPhoneUpdateDevDisplay&Name=SEPMGR000001&userid=mgr1");
        assertEquals("Status", tag(status, "Title"));
        // Checks the order and shape of the status lines: On/Off values start with O, and the
        // divert target is one word. The status page itself is the failure message.
        assertTrue(status, Pattern.compile("Filter: O\\w+\nFilter mode: \\w+\nDo Not Disturb: O\\w+\n"
            + "Divert All: O\\w+\nDivert target: \\w+\nAssistant: ").matcher(tag(status, "Text")).find());

        // mgr2 is the shared-line manager; on its device doPhoneService answers a login status
        // page rather than the menu.
        String login = page("cmd=doPhoneService&Name=SEPMGR000002");
        assertEquals("Sam Shared", tag(login, "Prompt"));
        assertEquals("You are logged in to Manager Assistant.", tag(login, "Text"));
    }

    /** doSetMgrDivertTarget from the assistant's manager menu changes the target and keeps the filters. */
    @Test
    public void assistantSetsManagerDivertTarget() throws Exception
    {
        // Web login with the same encoded login data that a console sends; the doMgrConfig reads
        // that follow name mgr1 by its login.
        assertTrue(Live.post("doAuthentication", "loginData", Live.loginData("mgr1", "mgr1pass")).contains("result=success"));
        String config = Live.get("cmd=doMgrConfig&login=mgr1");
        // Captures the config form's current values so that the finally block can write them back.
        // Each textarea's content is taken up to its first "<".
        String incl = find(config, "name=\"inclusiveFilters\"[^>]*>([^<]*)<");
        String excl = find(config, "name=\"exclusiveFilters\"[^>]*>([^<]*)<");
        // The default assistant is the value of the first selected option; "\w*" also matches an
        // empty value.
        String dflt = find(config, "<option value=\"(\\w*)\" selected>");
        boolean toAssistant = config.contains("value=\"true\" checked");
        String number = find(config, "name=\"divertTargetNumber\" value=\"([^\"]*)\"");
        login("asst1", "12345", "SEPAST000001");
        try
        {
            // Select with mid opens the assistant's menu for that manager.
            String menu = page("cmd=handleAction&uid=asst1&mid=mgr1&action=Select");
            String input = page(item(menu, "Divert target"));
            assertEquals("Enter the divert number", tag(input, "Prompt"));
            // The input page's URL is the submit target; the phone appends the typed number as
            // MgrDivertDn, here 4444.
            String set = page(query(tag(input, "URL")) + "&MgrDivertDn=4444");
            assertEquals("Alice Assistant OnLine", tag(set, "Title"));
            assertTrue(page("cmd=doPhoneUpdateDevDisplay&Name=SEPMGR000001&userid=mgr1").contains("Divert target: 4444\n"));
            config = Live.get("cmd=doMgrConfig&login=mgr1");
            // Setting the divert target must leave both filter lists unchanged.
            assertEquals(excl, find(config, "name=\"exclusiveFilters\"[^>]*>([^<]*)<"));
            assertEquals(incl, find(config, "name=\"inclusiveFilters\"[^>]*>([^<]*)<"));
        }
        finally
        {
            // Writes mgr1's saved settings back. Each filter list is trimmed and its line breaks
            // become "~&^", so "a\nb\n" is sent as "a~&^b".
            Live.post("doMgrUpdate", "login", "mgr1", "managerUserID", "mgr1", "defaultAssistantID", dflt,
                "divertTargetAssistant", String.valueOf(toAssistant), "divertTargetNumber", number,
                "inclusiveFilterString", incl.trim().replace("\n", "~&^"),
                "exclusiveFilterString", excl.trim().replace("\n", "~&^"), "refresh", "no");
            Live.get("cmd=doLogout&login=mgr1");
            logout("asst1");
        }
    }

    // ---- the assistant's phone

    /** phoneAsstLogin / doAsstLogin: the PIN is checked on the assistant's own phone; LogOut closes it. */
    @Test
    public void assistantLogsInWithPin() throws Exception
    {
        // With no one logged in on it, the assistant's phone gets the login prompt.
        String prompt = page("cmd=doPhoneService&Name=SEPAST000001");
        assertEquals("Assistant Login", tag(prompt, "Title"));
        assertEquals("Enter user ID and PIN", tag(prompt, "Prompt"));
        // The submit query is taken from the prompt's URL; the phone appends uid and pin to it.
        String submit = query(tag(prompt, "URL"));
        assertEquals("Bad user ID or PIN", tag(page(submit + "&uid=asst1&pin=99999"), "Prompt"));
        // The right PIN on the other assistant's device is refused as well.
        assertEquals("Bad user ID or PIN", tag(page("cmd=doAsstLogin&Name=SEPAST000002&uid=asst1&pin=12345"), "Prompt"));
        // A missing PIN or an unknown user brings back the prompt instead of an error.
        assertEquals("Enter user ID and PIN", tag(page(submit + "&uid=asst1"), "Prompt"));
        assertEquals("Enter user ID and PIN", tag(page(submit + "&uid=nobody&pin=12345"), "Prompt"));
        assertFalse(Live.phone("calls").contains("line 1501 instance=2 open"));

        String status = page(submit + "&uid=asst1&pin=12345");
        try
        {
            assertEquals("Alice Assistant OnLine", tag(status, "Title"));
            assertEquals("Manager Status", tag(status, "Prompt"));
            // item fails the test unless an entry starting with the manager's name and line
            // exists; the query it returns is not used.
            item(status, "Mary Manager  1501");
            Live.awaitPhones("line 1501 instance=2 open");
            // Once logged in, the same device gets the status page instead of the login prompt.
            assertEquals("Alice Assistant OnLine", tag(page("cmd=doPhoneService&Name=SEPAST000001"), "Title"));
        }
        finally
        {
            assertEquals("Enter user ID and PIN", tag(logout("asst1"), "Prompt"));
        }
        assertFalse(Live.phone("calls").contains("line 1501 instance=2 open"));
        assertEquals("Assistant Login", tag(page("cmd=doPhoneService&Name=SEPAST000001"), "Title"));
    }

    /** handleAction on a call in the status menu: Answer, GoOffLine / ConfirmGoOffLine, ImmDiv. */
    @Test
    public void assistantAnswersAndDivertsCalls() throws Exception
    {
        login("asst1", "12345", "SEPAST000001");
        try
        {
            // With no call on the line the Answer key is refused.
            assertEquals("Key is not active", tag(page("cmd=handleAction&uid=asst1&mid=mgr1&action=Answer"), "Prompt"));
            // The assistant's own divert target, read up front, is where ImmDiv is expected to
            // send the call later.
            String target = value(page("cmd=handleAction&uid=asst1&action=AsstSett"), "Divert target: ");

            Live.phone("dial 7000 1001");
            // awaitStatus polls until the call appears; item then takes that entry's URL so that
            // actions can be appended to it.
            String call = item(awaitStatus("asst1", "Mary Manager  1501 Ringing 7000"), "Mary Manager  1501 Ringing 7000");
            page(call + "&action=Answer");
            awaitStatus("asst1", "Mary Manager  1501 Talking 7000");

            // With a call active, GoOffLine asks for confirmation instead of going off line at
            // once.
            String confirm = page(call + "&action=GoOffLine");
            assertEquals("You have active calls. Go offline anyway?", tag(confirm, "Text"));
            String offline = page(item(confirm, "Yes"));
            assertEquals("Managers   Asst:OffLine", tag(offline, "Title"));
            // While the assistant is off line the manager's assistant menu lists none.
            assertEquals("No assistants available", tag(page("cmd=doPhoneAssistantMenu&Name=SEPMGR000001&userid=mgr1"), "Text"));
            assertEquals("Alice Assistant OnLine", tag(page(item(offline, "Mary Manager  1501") + "&action=ConfirmGoOffLine"), "Title"));
            // Ends the first call so that the second dial starts from a clear line.
            hangup("7000");

            Live.phone("dial 7000 1001");
            call = item(awaitStatus("asst1", "Mary Manager  1501 Ringing 7000"), "Mary Manager  1501 Ringing 7000");
            page(call + "&action=ImmDiv");
            // The listing must show the call from 7000 sent to the divert target, with 1001 kept
            // as the original called number.
            Live.awaitPhones("calling=7000 called=" + target + " original=1001");
        }
        finally
        {
            // hangup ignores an error reply, so this cleanup does not fail when the call has
            // already ended.
            hangup("7000");
            logout("asst1");
        }
    }

    /** handleAction GoOffLine without calls toggles the assistant off line and back (GoOnLine key). */
    @Test
    public void assistantGoesOffLineAndBack() throws Exception
    {
        login("asst1", "12345", "SEPAST000001");
        try
        {
            String offline = page("cmd=handleAction&uid=asst1&mid=mgr1&action=GoOffLine");
            assertEquals("Managers   Asst:OffLine", tag(offline, "Title"));
            assertEquals("No assistants available", tag(page("cmd=doPhoneAssistantMenu&Name=SEPMGR000001&userid=mgr1"), "Text"));
            // Following GoOffLine again from the off-line page brings the assistant back on line.
            String online = page(item(offline, "Mary Manager  1501") + "&action=GoOffLine");
            assertEquals("Alice Assistant OnLine", tag(online, "Title"));
            assertEquals("One assistant available", tag(page("cmd=doPhoneAssistantMenu&Name=SEPMGR000001&userid=mgr1"), "Prompt"));
        }
        finally
        {
            logout("asst1");
        }
    }

    /** handleAction TransVm sends a call on the shared line to voice mail; Select gives the shared-line menu. */
    @Test
    public void assistantTransfersCallToVoiceMail() throws Exception
    {
        login("asst2", "54321", "SEPAST000002");
        try
        {
            String menu = page("cmd=handleAction&uid=asst2&mid=mgr2&action=Select");
            assertEquals("Sam Shared", tag(menu, "Title"));
            // The shared-line manager's menu has no Filter entries.
            assertFalse(menu.contains("<Name>Filter"));
            Live.phone("dial 7000 1002");
            String call = item(awaitStatus("asst2", "Sam Shared  1002 Ringing 7000"), "Sam Shared  1002 Ringing 7000");
            page(call + "&action=TransVm");
            // The call from 7000 must reach 8000 with 1002 as the original called number.
            Live.awaitPhones("calling=7000 called=8000 original=1002");
        }
        finally
        {
            hangup("7000");
            // the message left lit 1002's lamp: listening to it puts it out
            Live.phone("dial 1002 8000");
            hangup("1002");
            logout("asst2");
        }
    }

    /** handleAction InterCom calls the manager's intercom line. */
    @Test
    public void assistantCallsManagerOnIntercom() throws Exception
    {
        login("asst1", "12345", "SEPAST000001");
        try
        {
            assertEquals("Alice Assistant OnLine", tag(page("cmd=handleAction&uid=asst1&mid=mgr1&action=InterCom"), "Title"));
            Live.awaitPhones("called=2001");
        }
        finally
        {
            hangup("1101");
            logout("asst1");
        }
    }

    /** doPhoneAsstMgrMenuSelect toggles the manager's filter, mode, DND and divert all. */
    @Test
    public void assistantTogglesManagerFeatures() throws Exception
    {
        login("asst1", "12345", "SEPAST000001");
        try
        {
            String menu = page("cmd=handleAction&uid=asst1&mid=mgr1&action=Select");
            assertEquals("Mary Manager", tag(menu, "Title"));
            // label, its two values; the filter mode is not on the manager's phone display
            String[][] items = { { "Filter: ", "On", "Off" }, { "Filter mode: ", "Inclusive", "Exclusive" },
                { "Do Not Disturb: ", "On", "Off" }, { "Divert All: ", "On", "Off" } };
            // For each row the new value is the other one of the pair; for example, "Inclusive"
            // becomes "Exclusive".
            for (String[] it : items)
            {
                String was = value(menu, it[0]);
                String now = was.equals(it[1]) ? it[2] : it[1];
                String shown = display("SEPMGR000001");
                String toggled = page(item(menu, it[0]));
                assertEquals(now, value(toggled, it[0]));
                // The prompt must hold the new value as a whole word, ignoring case: "off" matches
                // "Filter is off" but not "offline".
                assertTrue(tag(toggled, "Prompt"), tag(toggled, "Prompt").toLowerCase().matches(".*\\b" + now.toLowerCase() + "\\b.*"));
                assertTrue(it[0], page("cmd=doPhoneUpdateDevDisplay&Name=SEPMGR000001&userid=mgr1").contains(it[0] + now + "\n"));
                // Only the mode row has "Inclusive" as its first value, and no display change is
                // awaited for it.
                if (!it[1].equals("Inclusive"))
                    awaitDisplayChange("SEPMGR000001", shown);
                // Following the original menu's entry a second time toggles the value back, and
                // the assertion checks it against the saved value.
                assertEquals(was, value(page(item(menu, it[0])), it[0]));
            }
            assertEquals("Not a menu choice", tag(page("cmd=doPhoneAsstMgrMenuSelect&mid=mgr1&uid=asst1&select=none"), "Text"));
        }
        finally
        {
            logout("asst1");
        }
    }

    /** doAsstSett / doPhoneAssistantMenuSelect / StpUpdt / doSetAsstDivertTarget: the assistant's settings. */
    @Test
    public void assistantChangesOwnSettings() throws Exception
    {
        login("asst1", "12345", "SEPAST000001");
        try
        {
            String sett = page("cmd=handleAction&uid=asst1&action=AsstSett");
            assertEquals("Assistant Settings", tag(sett, "Title"));
            // Each setting is flipped through its menu entry and then flipped back by following
            // the same entry again.
            for (String it : new String[] { "Call Plane OverWrite: ", "Smart Sorting: ", "Stop Updates: " })
            {
                String was = value(sett, it);
                page(item(sett, it));
                assertNotEquals(it, was, value(page("cmd=handleAction&uid=asst1&action=AsstSett"), it));
                // For Stop Updates the status page shows the state: "Updates are stopped" after
                // turning it on, "Manager Status" after turning it off.
                if (it.startsWith("Stop"))
                    assertEquals(was.equals("Off") ? "Updates are stopped" : "Manager Status",
                        tag(page("cmd=doPhoneDisplayUpdate&uid=asst1"), "Prompt"));
                page(item(sett, it));
                assertEquals(it, was, value(page("cmd=handleAction&uid=asst1&action=AsstSett"), it));
            }

            String target = value(sett, "Divert target: ");
            String input = page(item(sett, "Divert target: "));
            assertEquals("Enter the divert number", tag(input, "Prompt"));
            assertEquals("Alice Assistant OnLine", tag(page(query(tag(input, "URL")) + "&AsstDivertDn=4444"), "Title"));
            assertEquals("4444", value(page("cmd=handleAction&uid=asst1&action=AsstSett"), "Divert target: "));
            // Puts the saved target back directly, without going through the input page.
            page("cmd=doSetAsstDivertTarget&uid=asst1&AsstDivertDn=" + target);
            assertEquals(target, value(page("cmd=handleAction&uid=asst1&action=AsstSett"), "Divert target: "));
            assertEquals("Not a menu choice", tag(page("cmd=doPhoneAssistantMenuSelect&uid=asst1&select=none"), "Text"));
        }
        finally
        {
            logout("asst1");
        }
    }

    /** The error pages: an unknown device, an unknown user, a missing or unknown menu choice. */
    @Test
    public void phoneErrors() throws Exception
    {
        assertEquals("Device not supported", tag(page("cmd=doPhoneService&Name=SEPUNKNOWN001"), "Text"));
        // A request with no Name is treated like an unknown device.
        assertEquals("Device not supported", tag(page("cmd=doPhoneService"), "Text"));
        assertEquals("Unknown user", tag(page("cmd=doPhoneMgrMenuSelect&Name=SEPMGR000001&userid=nobody&select=filterOn"), "Text"));
        // Without a userid the status page answers "Unknown user"; without select the menu answers
        // "Not a menu choice".
        assertEquals("Unknown user", tag(page("cmd=doPhoneUpdateDevDisplay&Name=SEPMGR000001"), "Text"));
        assertEquals("Not a menu choice", tag(page("cmd=doPhoneMgrMenuSelect&Name=SEPMGR000001&userid=mgr1"), "Text"));
    }

    // ---- how a phone uses the pages

    /** A phone request; the answer must be a filled phone object (labels present, no "null"). */
    private static String page(String query) throws IOException
    {
        String xml = Live.get(query);
        // Every answer must be a CiscoIPPhone object; the query and the whole answer form the
        // failure message.
        assertTrue(query + " answered:\n" + xml, xml.trim().startsWith("<CiscoIPPhone"));
        // Fails on any "null" text, or on any of the four label tags that is empty or holds only
        // whitespace. (?s) lets ".*" run across lines, and \1 closes the same tag that opened.
        assertFalse(query + " answered:\n" + xml, xml.contains("null") || xml.matches("(?s).*<(Title|Prompt|Name|Text)>\\s*</\\1>.*"));
        return xml;
    }

    /** The query of the item (menu item or soft key) whose name starts with the text, as the phone follows it. */
    private static String item(String xml, String name)
    {
        // The first entry whose name starts with the quoted text wins, and the URL right after
        // that name is reduced to its query.
        return query(find(xml, "<Name>" + Pattern.quote(name) + "[^<]*</Name>\\s*<URL>([^<]*)</URL>"));
    }

    private static String query(String url)
    {
        // Fails unless the URL points at the servlet.
        assertTrue(url, url.contains("/ma/servlet/MAService?"));
        // Keeps the part after "?" and unescapes "&amp;", so "...MAService?cmd=x&amp;uid=a"
        // becomes "cmd=x&uid=a".
        return url.substring(url.indexOf('?') + 1).replace("&amp;", "&");
    }

    /** The text after the label in the first item name that starts with it. */
    private static String value(String xml, String label)
    {
        // For example, "<Name>Filter: On</Name>" with the label "Filter: " gives "On".
        return find(xml, "<Name>" + Pattern.quote(label) + "([^<]*)</Name>");
    }

    private static String tag(String xml, String tag)
    {
        // Only the first occurrence of the tag is read, up to the first "<" of its content.
        return find(xml, "<" + tag + ">([^<]*)</" + tag + ">");
    }

    private static String find(String text, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        // fail throws, so group(1) is read only after a match.
        if (!m.find())
            fail("no " + regex + " in:\n" + text);
        return m.group(1);
    }

    private static void login(String uid, String pin, String device) throws IOException
    {
        // Builds the query directly without URL-encoding, so the values are sent as given.
        String status = page("cmd=doAsstLogin&Name=" + device + "&uid=" + uid + "&pin=" + pin);
        assertTrue(status, tag(status, "Title").endsWith(" OnLine"));
    }

    private static String logout(String uid) throws IOException
    {
        return page("cmd=handleAction&uid=" + uid + "&action=LogOut");
    }

    private static void hangup(String number)
    {
        try
        {
            Live.phone("hangup " + number);
        }
        catch (IOException e)
        {
            // no call left on that number
        }
    }

    /** Polls the assistant's status menu until it shows the text. */
    private static String awaitStatus(String uid, String text) throws Exception
    {
        String xml = "";
        // Sleeping in the update clause means the first poll runs at once; polls repeat every 200
        // ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200))
        {
            xml = page("cmd=doPhoneDisplayUpdate&uid=" + uid);
            if (xml.contains(text))
                return xml;
        }
        fail("status menu never showed " + text + ":\n" + xml);
        return xml;
    }

    /** The data pushed to the phone, as the control port's `calls` lists it. */
    private static String display(String device) throws IOException
    {
        // (?m) makes ^ and $ match at each line, so the whole line that starts with "device <name>
        // " is returned.
        return find(Live.phone("calls"), "(?m)^(device " + device + " .*)$");
    }

    private static void awaitDisplayChange(String device, String before) throws Exception
    {
        // Compares the whole display line every 100 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100))
            if (!display(device).equals(before))
                return;
        fail(device + " display never changed from " + before);
    }
}
