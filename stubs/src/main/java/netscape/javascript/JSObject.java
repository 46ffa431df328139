// Stand-in for the browser's JavaScript bridge, which the browser hands to an applet: the window of
// the one page it serves, whichever applet asks, and that window's document, whose "cookie" member
// acts as a browser's document.cookie. Reading it gives the page's unexpired cookies as
// "name=value; name=value"; setting it to "name=value; expires=DATE" (DATE as Date.toString() writes
// it) adds or replaces that cookie, and a date in the past deletes it. A JVM that runs it must leave
// out the JDK's own jdk.jsobject module (--limit-modules java.se).
package netscape.javascript;

import java.applet.Applet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public class JSObject
{
    private static final JSObject WINDOW = new JSObject(new JSObject(null));

    /** The window's document; null for the document itself. */
    private final JSObject document;
    /** The document's cookies by name, in the order they were first set. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** A cookie's value and expiry (null: none). */
    private record Cookie(String value, Date expires) {}

    private JSObject(JSObject document)
    {
        this.document = document;
    }

    public static JSObject getWindow(Applet applet)
    {
        return WINDOW;
    }

    public synchronized Object getMember(String name)
    {
        if (document != null && name.equals("document"))
            return document;
        if (document == null && name.equals("cookie"))
        {
            Date now = new Date();
            StringJoiner unexpired = new StringJoiner("; ");
            cookies.forEach((cookie, c) -> {
                if (c.expires() == null || c.expires().after(now))
                    unexpired.add(cookie + "=" + c.value());
            });
            return unexpired.toString();
        }
        throw new JSException("no member " + name);
    }

    public synchronized void setMember(String name, Object value)
    {
        if (document != null || !name.equals("cookie"))
            throw new JSException("no member " + name);
        String[] parts = value.toString().split(";");
        int equals = parts[0].indexOf('=');
        String cookie = equals < 0 ? "" : parts[0].substring(0, equals).trim();
        Date expires = null;
        for (int i = 1; i < parts.length; i++)
        {
            String attribute = parts[i].trim();
            if (attribute.regionMatches(true, 0, "expires=", 0, 8))
            {
                try
                {
                    expires = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(attribute.substring(8));
                }
                catch (ParseException e)
                {
                    // a browser keeps a cookie with an unreadable date until it closes
                }
            }
        }
        if (expires != null && !expires.after(new Date()))
            cookies.remove(cookie);
        else
            cookies.put(cookie, new Cookie(parts[0].substring(equals + 1).trim(), expires));
    }
}
