/*
 * Checks the servlet over HTTP against a running service through the Live helper: the state query,
 * the manager login and configuration pages, and the change notifications. Logins are built the
 * way the login page's script builds them: pageLoginData reads the public key out of the fetched
 * page and encrypts length-prefixed fields with it. Tests that change mgr1 put its seeded settings
 * back in finally blocks, so the other tests find the same starting data. The state answers the
 * live service cannot reach are tested in-process instead. inState runs the servlet class with
 * dynamic proxies for the servlet API objects and records what it forwards, sets, sends and
 * writes.
 */
package com.cisco.ma.service.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ma.service.MAServiceImpl;
import com.cisco.ma.service.TraceModuleImpl;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service's servlet over HTTP as a browser uses it: the state answers, the manager configuration
 * pages and the administrator's change notification.
 */
public class BrowserJobsTest
{
    @BeforeClass
    public static void active() throws Exception
    {
        // Every test needs the service already running, so the class waits for it once.
        Live.awaitActive();
    }

    /** The status query answers the state number, here ACTIVE. */
    @Test
    public void serverStatusAnswersTheState() throws Exception
    {
        assertEquals("4", Live.get("cmd=doServerStatus").trim());
    }

    /**
     * The state answers before ACTIVE: the live service stays ACTIVE (the provider going out of
     * service does not change the state), so the servlet class is driven in-process in each state.
     */
    @Test
    public void requestsBeforeActiveGetTheStateAnswers() throws Exception
    {
        Map<String, String> dict = dictionary("/ma/locales/english_united_states/maDictionary.js");
        for (int state : new int[] { 0, 1, 2, 3, 6 })
            assertEquals(state + "\n", inState(state, "doServerStatus").get("body").toString().replace("\r", ""));

        for (int state : new int[] { 1, 2 })
        {
            // In these two states both the desktop and the phone command forward to an error page
            // instead of answering the request.
            Map<String, Object> html = inState(state, "doLogin");
            assertEquals("/desktop/errorpage.jsp", html.get("forward"));
            assertEquals("initInProgress", html.get("errorMnemonic"));
            // The mnemonic has to exist in the dictionary the desktop page loads, or the page
            // would show no text.
            assertNotNull(dict.get(html.get("errorMnemonic")));
            assertEquals("english_united_states", html.get("language"));
            Map<String, Object> phone = inState(state, "doPhoneService");
            assertEquals("/phone/errorpage.jsp", phone.get("forward"));
            assertEquals(dict.get("lblInitInProgress"), phone.get("description"));
        }

        // State 3 forwards to the desktop error page with systemFailureError.
        Map<String, Object> failed = inState(3, "doMgrConfig");
        assertEquals("/desktop/errorpage.jsp", failed.get("forward"));
        assertEquals("systemFailureError", failed.get("errorMnemonic"));
        assertNotNull(dict.get(failed.get("errorMnemonic")));
        assertEquals(dict.get("lblSysFailureError"), inState(3, "doPhoneMgrMenuSelect").get("description"));

        for (int state : new int[] { 0, 6 })
        {
            // The proxy records sendError as the code, a space and the message, so this is a 503
            // with the dictionary text in a heading.
            assertEquals("503 <H2>" + dict.get("lblServiceUnavailable") + "</H2>", inState(state, "doLogin").get("error"));
            Map<String, Object> phone = inState(state, "doPhoneService");
            assertEquals("/phone/errorpage.jsp", phone.get("forward"));
            assertEquals(dict.get("lblServiceUnavailable"), phone.get("description"));
        }
    }

    /** Login page, RSA login, configuration page, update (saved, shown again / closed), logout. */
    @Test
    public void managerConfiguresThroughTheBrowser() throws Exception
    {
        // The login parameter comes back pre-filled in the form.
        String login = Live.get("cmd=doLogin&login=mgr1");
        assertLabels(login);
        assertTrue(login, login.contains("value=\"mgr1\""));
        // The posted blob is encrypted with the key this same page carries.
        assertEquals("result=success", Live.post("doAuthentication", "loginData", pageLoginData(login, "mgr1", "mgr1pass")).trim());

        String config = Live.get("cmd=doUserAuthenticated&login=mgr1");
        assertLabels(config);
        assertTrue(config, config.contains("Mary Manager"));
        // The seeded configuration shows asst1 as the default assistant, divert to the assistant
        // checked and each filter on its own line of a textarea.
        assertTrue(config, config.contains("<option value=\"asst1\" selected>"));
        assertTrue(config, config.contains("name=\"divertTargetAssistant\" value=\"true\" checked"));
        assertTrue(config, config.contains(">5000\n</textarea>") && config.contains(">6xxx\n</textarea>"));

        // The finally block writes the seeded values back even if an assertion fails, so later
        // tests see mgr1 as seeded.
        try
        {
            String shown = update("", "false", "3000", "5001~&^5002", "7xxx", "yes");
            assertLabels(shown);
            assertFalse(shown, shown.contains(" selected>"));
            assertTrue(shown, shown.contains("name=\"divertTargetAssistant\" value=\"false\" checked"));
            assertTrue(shown, shown.contains("name=\"divertTargetNumber\" value=\"3000\""));
            assertTrue(shown, shown.contains(">5001\n5002\n</textarea>") && shown.contains(">7xxx\n</textarea>"));
            // The saved directory record must show the same change: no default assistant, type 1
            // with number 3000, and both new patterns.
            String saved = mgr1ServiceData();
            assertTrue(saved, saved.contains("DefaultAssistant=\"\"") && saved.contains("Type=\"1\" Number=\"3000\"")
                              && saved.contains("Pattern=\"5002\"") && saved.contains("Pattern=\"7xxx\""));
        }
        finally
        {
            // refresh set to no gives a page that closes its window instead of the form.
            assertTrue(update("asst1", "true", "", "5000", "6xxx", "no").contains("window.close()"));
        }
        String saved = mgr1ServiceData();
        assertTrue(saved, saved.contains("DefaultAssistant=\"asst1\"") && saved.contains("Type=\"2\"")
                          && saved.contains("Pattern=\"5000\"") && saved.contains("Pattern=\"6xxx\""));

        // After logout the login form comes back, and the configuration page refuses with
        // lblNoAuthent.
        String out = Live.get("cmd=doLogout&login=mgr1");
        assertTrue(out, out.contains("id=\"loginForm\""));
        assertTrue(Live.get("cmd=doMgrConfig&login=mgr1").contains("title=\"lblNoAuthent\""));
    }

    /** Login refusals and the pages that stand in for the configuration page. */
    @Test
    public void loginRefusalsAndMissingLogin() throws Exception
    {
        // Fetched only for the key it carries, so no login parameter is needed.
        String login = Live.get("cmd=doLogin");
        // A wrong password and an unknown user get the same answer. An assistant with a valid
        // login gets a different mnemonic.
        assertEquals("result=failure&errorMnemonic=badLoginOrPwdError",
                     Live.post("doAuthentication", "loginData", pageLoginData(login, "mgr2", "wrong")).trim());
        assertEquals("result=failure&errorMnemonic=badLoginOrPwdError",
                     Live.post("doAuthentication", "loginData", pageLoginData(login, "nobody", "mgr2pass")).trim());
        assertEquals("result=failure&errorMnemonic=asstLoginNotSupportedError",
                     Live.post("doAuthentication", "loginData", pageLoginData(login, "asst1", "asst1pass")).trim());

        // the page's client goes back to the login page with the mnemonic it got
        String again = Live.get("cmd=doLogin&login=mgr2&errorMnemonic=badLoginOrPwdError");
        assertTrue(again, again.contains("<p id=\"loginError\"><script>t(\"badLoginOrPwdError\");</script></p>"));
        assertLabels(again);

        // not authenticated: the login page again, and no configuration page
        assertTrue(Live.get("cmd=doUserAuthenticated&login=mgr2").contains("id=\"loginForm\""));
        String noAuth = Live.get("cmd=doMgrConfig&login=mgr2");
        assertTrue(noAuth, noAuth.contains("title=\"lblNoAuthent\""));
        assertLabels(noAuth);
        // no login parameter: a user that cannot be found
        assertTrue(Live.get("cmd=doUserAuthenticated").contains("title=\"systemFailureError\""));
    }

    /** Every change notification root reaches the running service; the service ends as it began. */
    @Test
    public void changeNotificationsReachTheService() throws Exception
    {
        String login = Live.get("cmd=doLogin");
        assertEquals("result=success", Live.post("doAuthentication", "loginData", pageLoginData(login, "mgr1", "mgr1pass")).trim());
        try
        {
            // Adding asst2 and then assigning asst1 alone must add the asst2 option to the page
            // and then take it away.
            notify("<MgrAssignAsst mgrid=\"mgr1\"><Assistant asstid=\"asst1\"/><Assistant asstid=\"asst2\"/></MgrAssignAsst>");
            assertTrue(Live.get("cmd=doMgrConfig&login=mgr1").contains("<option value=\"asst2\""));
            notify("<MgrAssignAsst mgrid=\"mgr1\"><Assistant asstid=\"asst1\"/></MgrAssignAsst>");
            assertFalse(Live.get("cmd=doMgrConfig&login=mgr1").contains("<option value=\"asst2\""));

            notify("<Assistant asstid=\"asst1\"/>");
            assertTrue(Live.get("cmd=doMgrConfig&login=mgr1").contains("<option value=\"asst1\" selected>"));

            // Deleting the assistant removes its option from mgr1's page.
            notify("<DeleteAssistant asstid=\"asst1\"/>");
            assertFalse(Live.get("cmd=doMgrConfig&login=mgr1").contains("<option value=\"asst1\""));

            // After the manager is deleted, its session no longer counts, so the page refuses.
            notify("<DeleteManager mgrid=\"mgr1\"/>");
            assertTrue(Live.get("cmd=doMgrConfig&login=mgr1").contains("title=\"lblNoAuthent\""));
        }
        finally
        {
            // the administrator adds the manager back: loaded again from the directory, with its assistant
            notify("<Manager mgrid=\"mgr1\" DeviceName=\"SEPMGR000001\" LineMode=\"Proxy\" MobileManager=\"false\""
                   + " IntercomDN=\"2001\"><Line LineName=\"1001\"/></Manager>");
        }
        // The phone page for the manager's device offers the manager menu again once the manager
        // is back.
        assertTrue(Live.get("cmd=doPhoneService&Name=SEPMGR000001").contains("doPhoneMgrMenuSelect"));
        // The deletion ended the earlier login, so mgr1 logs in again before the page is checked.
        assertEquals("result=success", Live.post("doAuthentication", "loginData", pageLoginData(login, "mgr1", "mgr1pass")).trim());
        String config = Live.get("cmd=doMgrConfig&login=mgr1");
        // The reloaded manager has asst1 as the default assistant again.
        assertTrue(config, config.contains("<option value=\"asst1\" selected>"));
        Live.get("cmd=doLogout&login=mgr1");

        // An assignment without a manager ID is refused with failure code 1.
        assertEquals("<failure code=1 />", Live.post("doServiceConfigUpdate", "XML", "<MgrAssignAsst/>").trim());
    }

    // ------------------------------------------------------------------------

    private static void notify(String xml) throws IOException
    {
        // The XML sent is the assertion message, so a refusal names the notification that failed.
        assertEquals(xml, "<success/>", Live.post("doServiceConfigUpdate", "XML", xml).trim());
    }

    /** doMgrUpdate for mgr1 as the configuration page posts it. */
    private static String update(String defaultAssistant, String toAssistant, String number, String inclusive,
                                 String exclusive, String refresh) throws IOException
    {
        // Live.post takes the fields as alternating names and values.
        return Live.post("doMgrUpdate", "login", "mgr1", "managerUserID", "mgr1", "defaultAssistantID", defaultAssistant,
                         "divertTargetAssistant", toAssistant, "divertTargetNumber", number,
                         "inclusiveFilterString", inclusive, "exclusiveFilterString", exclusive, "refresh", refresh);
    }

    /** mgr1's ServiceData blob as the directory stand-in stored it. */
    private static String mgr1ServiceData() throws IOException
    {
        // The directory file is read from the folder in stubs.data, as it stands on disk after the
        // service saved it.
        String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), "directory.xml")), StandardCharsets.UTF_8);
        int user = xml.indexOf("<user id=\"mgr1\"");
        // The slice starts at the first ServiceData element after mgr1's user element and ends
        // before the next closing tag.
        return xml.substring(xml.indexOf("<ServiceData", user), xml.indexOf("</ServiceData>", user));
    }

    /** The login data as login.jsp's script makes it, with the public key the page carries. */
    private static String pageLoginData(String page, String user, String password)
    {
        // The page writes both key numbers in decimal inside BigInt calls; find fails the test if
        // either is missing.
        BigInteger e = new BigInteger(find(page, "encE = BigInt\\(\"(\\d+)\"\\)"));
        BigInteger n = new BigInteger(find(page, "encN = BigInt\\(\"(\\d+)\"\\)"));
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // The blob is three fields, an empty one, the user and the password, each led by its byte
        // length as four big-endian bytes. For example, mgr1 becomes 0, 0, 0, 4 and then its four
        // bytes.
        for (String field : new String[] { "", user, password })
        {
            byte[] v = field.getBytes(StandardCharsets.UTF_8);
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each shift yields one
            // byte of the length.
            blob.write(v.length >>> 24);
            blob.write(v.length >>> 16);
            blob.write(v.length >>> 8);
            blob.write(v.length);
            blob.write(v, 0, v.length);
        }
        byte[] src = Base64.getEncoder().encodeToString(blob.toByteArray()).getBytes(StandardCharsets.US_ASCII);
        StringBuilder out = new StringBuilder();
        // The Base64 text is encrypted in 16-byte pieces. With 40 bytes the pieces are 16, 16 and
        // 8 bytes long.
        for (int pos = 0; pos < src.length; pos += 16)
        {
            byte[] part = Arrays.copyOfRange(src, pos, Math.min(pos + 16, src.length));
            byte[] chunk = new byte[16];
            // A short last piece is placed at the end of a zeroed 16-byte array. The 8-byte piece
            // fills positions 8 to 15, which keeps its value as a number unchanged.
            System.arraycopy(part, 0, chunk, 16 - part.length, part.length);
            // Each piece is read as an unsigned number, raised to e modulo n, and written in
            // decimal, with a space between pieces.
            out.append(out.length() > 0 ? " " : "").append(new BigInteger(1, chunk).modPow(e, n));
        }
        return out.toString();
    }

    /** Every label the page writes is in the dictionary the page loads. */
    private static void assertLabels(String page) throws IOException
    {
        // The dictionary is the one named in the page's own script tag, so every locale is checked
        // against its own file.
        Map<String, String> dict = dictionary(find(page, "<script src=\"(/ma/locales/[^\"]+)\">"));
        // A label is any t("name") call in the page.
        Matcher labels = Pattern.compile("\\bt\\(\"(\\w+)\"\\)").matcher(page);
        int n = 0;
        for (; labels.find(); n++)
            assertNotNull(labels.group(1) + " not in the dictionary", dict.get(labels.group(1)));
        // A page with no labels at all also fails.
        assertTrue(page, n > 0);
    }

    private static Map<String, String> dictionary(String path) throws IOException
    {
        Map<String, String> dict = new HashMap<>();
        // Since the dot does not match a line break, each var line of the script gives one entry.
        Matcher m = Pattern.compile("var (\\w+) = \"(.*)\";").matcher(Live.http(new URL("http://localhost" + path), null, null));
        while (m.find())
            dict.put(m.group(1), m.group(2));
        // A dictionary that failed to parse would make every label lookup fail, so an empty one is
        // reported at its path.
        assertFalse(path, dict.isEmpty());
        return dict;
    }

    private static String find(String text, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The message holds the whole text, so a failed match shows what was searched.
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    /**
     * One request with cmd through the servlet's own dispatch (MAServiceImpl.service) in this JVM
     * with the server state set: the forward target, request attributes, error and body it gives.
     */
    private static Map<String, Object> inState(int state, String cmd) throws Exception
    {
        // Collects everything the servlet does: request attributes by their names, plus the
        // forward target, the sendError text and the written body under fixed keys.
        Map<String, Object> seen = new HashMap<>();
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        Map<String, Function<Object[], Object>> context = new HashMap<>();
        // Real paths resolve under the web application folder, relative to the working directory.
        context.put("getRealPath", a -> "src/main/webapp" + a[0]);
        ServletContext servletContext = proxy(ServletContext.class, context);
        Map<String, Function<Object[], Object>> request = new HashMap<>();
        // The request has only the cmd parameter; any other parameter reads as null.
        request.put("getParameter", a -> "cmd".equals(a[0]) ? cmd : null);
        request.put("getRemoteAddr", a -> "127.0.0.1");
        request.put("setAttribute", a -> seen.put((String) a[0], a[1]));
        request.put("getAttribute", a -> seen.get(a[0]));
        // Each dispatcher records the path it was created for when forward is called.
        request.put("getRequestDispatcher", a -> {
            Map<String, Function<Object[], Object>> dispatcher = new HashMap<>();
            dispatcher.put("forward", b -> seen.put("forward", a[0]));
            return proxy(RequestDispatcher.class, dispatcher);
        });
        Map<String, Function<Object[], Object>> response = new HashMap<>();
        response.put("getWriter", a -> writer);
        response.put("sendError", a -> seen.put("error", a[0] + " " + a[1]));

        // A trace is installed only if none is set yet.
        if (MAServiceImpl.trace == null)
            MAServiceImpl.trace = new TraceModuleImpl();
        // getServletContext is overridden because this instance is never initialized with a
        // configuration.
        MAServiceImpl servlet = new MAServiceImpl() {
            @Override
            public ServletContext getServletContext()
            {
                return servletContext;
            }
        };
        // The state is static, so the old value is put back in finally, even if service throws.
        int before = MAServiceImpl.getServerState();
        MAServiceImpl.setServerState(state);
        try
        {
            servlet.service(proxy(HttpServletRequest.class, request), proxy(HttpServletResponse.class, response));
        }
        finally
        {
            MAServiceImpl.setServerState(before);
        }
        // The writer is flushed before the body is read, so nothing stays buffered in it.
        writer.flush();
        seen.put("body", body.toString());
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers)
    {
        // The proxy answers a mapped method by name with its function.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null)
                return answer.apply(args);
            // An unmapped method returns false, 0 or 0L for those primitive types and null
            // otherwise. Any other primitive return type gets null, and the proxy then throws when
            // it unboxes it.
            Class<?> r = method.getReturnType();
            if (r == boolean.class)
                return Boolean.FALSE;
            if (r == int.class)
                return Integer.valueOf(0);
            return r == long.class ? (Object) Long.valueOf(0) : null;
        });
    }
}
