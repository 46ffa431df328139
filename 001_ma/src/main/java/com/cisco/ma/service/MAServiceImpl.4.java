package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.DictReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MAServiceImpl extends HttpServlet implements AlarmConstants, PerfConstants {

	public static TraceModuleImpl trace;
	private DictReader phoneDictReader = new DictReader();

	public void doPhoneSelectAssistant(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneSelectAssistant(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");
		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneSelectAssistant:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}
		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneSelectAssistant: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String assist = request.getParameter("assist");
		Assistant assistant = null;
		try {
			assistant = (Assistant)MAData.getUser(assist);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneSelectAssistant:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)dict.get("lblSysFailureError"));
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneSelectAssistant:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
		}
		
		String userLabel = "[User:"+username+"] ";
		if (trace.serviceDebugTraceEnabled())
			trace.serviceDebugTrace(userLabel + "Request: doPhoneSelectAssistant(): deviceName=" + deviceName +
									", assist=" + assist);

		String status = (String)dict.get("statusSelectedAssistant");
		try {
			mgr.setSelectedAssistant(assistant);
			status = (String)dict.get("statusLoggedIn");
			doPhoneMgrMenu(request, response, status);
		}
		catch (InvalidUserStateException e) {
			assistant.setIsAvailable(false);

			forwardToSelectAsstMenu(request, response, mgr, dict);
		}
		return;
	}

	public void doPhoneMgrMenuSelect(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");

		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}
	    String select = request.getParameter("select");
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenuSelect(): deviceName=" + deviceName +
									", username=" + username + ", select=" + select);
		}

		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenuSelect: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String status = "";
		if ("filterOn".equals(select))
		{
			boolean current = mgr.getFilterOn();
			try {
				mgr.setFilterOn(!current);
				mgr.updatePhoneDisplay();
				if (current)
					status = (String)dict.get("statusFilterOff");
				else
					status = (String)dict.get("statusFilterOn");
			} catch (MADataException dbe) {
				trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + dbe.getMessage());
				status = (String)dict.get("lblErrorPrompt");
			}
		} else if ( "filterMode".equals(select)) {
			int current = mgr.getFilterType();
			try {
				// toggle between inclusive (1) and exclusive (2) filtering
				if (current == 1) {
					mgr.setFilterType(2);
					status = (String)dict.get("statusFilterEx");
				} else {
					mgr.setFilterType(1);
					status = (String)dict.get("statusFilterIn");
				}
			} catch (MADataException dbe) {
				trace.errorTrace("doPhoneMgrMenuSelect:MADataException " + dbe.getMessage());
				status = (String)dict.get("lblErrorPrompt");
			}
		} else {
			doPhoneErrorPage(request, response,
							 (String)dict.get("lblNoMenuChoice"));
		}
		
		doPhoneMgrMenu(request, response, status);
		return;
	}

	public void doPhoneMgrMenu(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String deviceName = request.getParameter("Name");
		Manager mgr = (Manager)ServiceMap.getUserByDevice(deviceName);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenu(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);

        rd = request.getRequestDispatcher("/phone/mgrmenu.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doPhoneUpdateDisplay(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable defaultdict = new Hashtable();
		try {
			defaultdict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneUpdateDisplay(): error getting default dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		String deviceName = request.getParameter("Name");
		String username  = request.getParameter("userid");
		Manager mgr = null;
		try {
			mgr = (Manager)MAData.getUser(username);
		}
		catch (MADataException mde)
		{
			trace.errorTrace("doPhoneUpdateDisplay:MADataException " + mde.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblSysFailureError"));
			return;
		}
		catch (UserNotFoundException e)
		{
			trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException " + e.getMessage());
			doPhoneErrorPage(request, response,
							 (String)defaultdict.get("lblWrongDeviceError"));
			return;
		}

		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneUpdateDisplay(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneUpdateDisplay: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("dict", dict);

        rd = request.getRequestDispatcher("/phone/mgrphonestatus.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneUpdateDisplay: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doPhoneLoginStatus(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String deviceName = request.getParameter("Name");
		Manager mgr = (Manager)ServiceMap.getUserByDevice(deviceName);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneLoginStatus(): deviceName=" + deviceName +
									", username=" + mgr);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneLoginStatus: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);

        rd = request.getRequestDispatcher("/phone/loginstatus.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneLoginStatus: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}


	public void doPhoneErrorPage(HttpServletRequest request, HttpServletResponse response,
								 String description)
		throws ServletException, IOException 
	{
		response.getWriter();

		String locale = request.getParameter("locale");
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			initTracePrintln("doPhoneErrorPage: error getting dictionary:" +
							 e.getMessage());
			if (trace != null && trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("dict", dict);
		request.setAttribute("description", description);
        RequestDispatcher rd = request.getRequestDispatcher("/phone/errorpage.jsp");
        if (rd == null) {
            initTracePrintln("doPhoneErrorPage(): rd is null");
		} else {
            rd.forward(request, response);
		}
		return;
	}

    public void doAsstSett(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

        String asstId = request.getParameter("uid");
		Assistant asst = (Assistant)ServiceMap.getUserByUserID(asstId);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doAsstSett(): asstId=" + asstId);
		}

		String locale = asst.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("assistant", asst);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
        rd = request.getRequestDispatcher("/phone/asstSett.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	
	public void doPhoneAsstMgrMenu(HttpServletRequest request, HttpServletResponse response, String status)
		throws ServletException, IOException 
	{
		PrintWriter out = response.getWriter();
		RequestDispatcher rd = null;

		String mgrId = request.getParameter("mid");
        String uid = request.getParameter("uid");
		Manager mgr = (Manager)ServiceMap.getUserByUserID(mgrId);
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doPhoneMgrMenu(): mgrId=" + mgrId);
		}

		String locale = mgr.getLanguage(1);
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);

		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
		}
		catch (Exception e) {
			out.println("Unable to open dictionary: " + e.getMessage());
			trace.errorTrace("doPhoneMgrMenu: error getting dictionary:" +
							 e.getMessage());
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
		}

		request.setAttribute("manager", mgr);
		request.setAttribute("status", status);
		request.setAttribute("dict", dict);
		request.setAttribute("locale", locale);
		request.setAttribute("uid", uid);

		if (mgr instanceof ProxyLineManager)
			rd = request.getRequestDispatcher("/phone/asstMenu.jsp");
		else
			rd = request.getRequestDispatcher("/phone/asstSharedMenu.jsp");
        if (rd == null) {
            out.println((String)dict.get("lblRDIsNull") + ": " + request.getRequestURI());
			trace.errorTrace("doPhoneMgrMenu: rd is null");
        } else {
            rd.forward(request, response);
		}
		return;
	}

	public void doAsstPhoneService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
        String userId = null;
		String deviceName = request.getParameter("Name");
		Assistant asst = null;

        try {
            asst = MAData.getAssistantOnDeviceName(deviceName);
            if (asst != null) {
                userId = asst.getUserID();
            }
        }
        catch(Exception e) {
            trace.serviceDebugTrace("User Not found or not yet created"+ e.getMessage());
        }

		if ((asst != null) && (userId != null)) {
			if (asst.phoneAuthenticated ) {
				trace.serviceDebugTrace(" uid set for doPhoneDisplayUpdate is "+userId);
                request.setAttribute("uid", userId);
                doPhoneDisplayUpdate(request, response, false);
            } else {
				trace.serviceDebugTrace("doAsstPhoneService: Asst. yet to Authenticate, show login screen " + deviceName);
				phoneAsstLogin(request, response,"lblAsstloginPrompt");
			}
			return;
		}
		String locale = request.getParameter("locale");
		if (trace.serviceDebugTraceEnabled()) {
			trace.serviceDebugTrace("doAsstPhoneService(): deviceName=" + deviceName);
		}
		if (!isSupportedLanguage(locale))
			locale = MAData.getDefaultLanguage(1);
		Hashtable dict = new Hashtable();
		try {
			dict = phoneDictReader.getDictionary(locale);
			trace.serviceDebugTrace("doAsstPhoneService: IPMA phone service not supported on device:"+deviceName);
			doPhoneErrorPage(request,response,(String)dict.get("lblDeviceNotSupported"));
		}
		catch (Exception e) {
			if (trace.serviceDebugTraceEnabled())
				trace.serviceDebugTrace(e);
			trace.serviceDebugTrace("doAsstPhoneService: error getting dictionary:" +
									e.getMessage());
		}
	}
}
