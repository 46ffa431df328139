package com.cisco.ccm.util;

import java.applet.Applet;
import java.util.Calendar;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Cookies
{
    //  A cookie is deleted by setting its expiration date to the past.
    //  deleteCookie sets the expiration date to one day in the past.


    public static void deleteCookie(Applet l_applet, String l_cookieName)
    {
	int l_expires = -1;
	setCookie(l_applet, l_cookieName, "", l_expires);
    }


    public static String getCookie(Applet l_applet)
    {
	JSObject l_win = null;
	JSObject l_document = null;

	try
	{
	    l_win = JSObject.getWindow(l_applet);
	    l_document = (JSObject)l_win.getMember("document");
	    String l_cookie = (String)l_document.getMember("cookie");

	    if(l_cookie.length() > 0)
		return l_cookie;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	return "?";
    }



     public static String getCookie(Applet l_applet, String cname)
    {
	int begin, end;
	String l_cookies;
	l_cookies = getCookie(l_applet);
	String l_cook = cname + "="; 

	if (l_cookies.length() > 0) 
	{
	    begin = l_cookies.indexOf(l_cook);
	    while (begin > 0 && l_cookies.charAt(begin - 1) != ' ' && l_cookies.charAt(begin - 1) != ';')
		begin = l_cookies.indexOf(l_cook, begin + 1);
	    if (begin != -1) // did we find the cookie?
	    {
		begin += l_cook.length(); // add the length of the cookie name to put begin at the start of the value
		end = l_cookies.indexOf(";", begin);
		if (end == -1)
		    end = l_cookies.length();  // the value runs to the end of the cookie string
		return l_cookies.substring(begin, end); 
	    }
	   else
	   {
	       System.out.println("Did not find cookie: " + cname);
	       return "";  
	   }
	}
	return "";
    }


    public static void setCookie(Applet l_applet, String cname, String cvalue, int expires)
    {
	// expires is an offset in days from now
	Calendar now = Calendar.getInstance();
	now.add(Calendar.DATE, expires);   // 5 = (Calendar) DAY_OF_MONTH

	String l_expires;
	l_expires = "";
	String l_time = now.getTime().toString();

	System.out.println(l_time);

	l_expires = "; expires=" + l_time;
	String l_cook = cname + "=" + cvalue + l_expires;
	
	System.out.println("Cookie set: " + l_cook);

	try
	{
	    JSObject l_win = JSObject.getWindow(l_applet);
	    JSObject l_document = (JSObject)l_win.getMember("document");
	    l_document.setMember("cookie", l_cook);
	}
	catch (JSException e)
	{
	}
	
       
     }


}   // End Cookies class
