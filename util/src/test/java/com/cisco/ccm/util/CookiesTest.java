package com.cisco.ccm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An applet's cookies through the browser's JavaScript bridge (the stand-in's one page; no applet). */
public class CookiesTest
{
    @Test
    public void setReadAndDeleteCookies()
    {
        // a name that isn't set, on a page with no cookies yet
        assertEquals("", Cookies.getCookie(null, "user"));

        Cookies.setCookie(null, "user", "asst1", 1);
        Cookies.setCookie(null, "lang", "en", 30);
        assertEquals("asst1", Cookies.getCookie(null, "user"));
        assertEquals("en", Cookies.getCookie(null, "lang"));

        Cookies.deleteCookie(null, "user");
        assertEquals("", Cookies.getCookie(null, "user"));
        assertEquals("en", Cookies.getCookie(null, "lang"));
    }

    @Test
    public void aNameThatEndsAnotherCookiesNameReadsItsOwnCookie()
    {
        Cookies.setCookie(null, "myuser", "mgr1", 1);
        Cookies.setCookie(null, "user", "asst1", 1);
        try
        {
            assertEquals("asst1", Cookies.getCookie(null, "user"));
        }
        finally
        {
            Cookies.deleteCookie(null, "myuser");
            Cookies.deleteCookie(null, "user");
        }
    }
}
