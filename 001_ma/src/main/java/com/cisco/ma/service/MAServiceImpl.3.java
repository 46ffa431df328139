package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.DictReader;
import com.cisco.ccm.util.VectorLight;
import com.cisco.emutil.EMUtil;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MAServiceImpl extends HttpServlet
    implements AlarmConstants, PerfConstants {

    public static TraceModuleImpl trace;
    public static EMUtil emUtilHandle = null;
    private DictReader phoneDictReader = new DictReader();


    private static String filterSeparator = "~&^";

    public void doUserAuthenticated (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doUserAuthenticated()");
        }
        User user = null;
        try {
            user = MAData.getUser(username);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doUserAuthenticated:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        catch (UserNotFoundException e) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    userLabel + "doUserAuthenticated(): User was not found by MAData, calling doErrorPage()");
            }
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        if (user.getDesktopAuthenticated()) {
            String userLanguage = user.getLanguage(1);
            Cookie langCookie = getCookie (request,"CiscoAppLanguage");
            if (langCookie == null) {
                if (userLanguage == null) {
                    userLanguage = MAData.getDefaultLanguage(1);
                }
                response.addCookie (makeCookie ("CiscoAppLanguage",userLanguage));
            }
            else {
                if (userLanguage != null) {
                    if(!userLanguage.equals(langCookie.getValue())) {
                        if (trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(
                                userLabel + "doUserAuthenticated(): " +
                                "changing CiscoAppLanguage cookie to : " +
                                userLanguage);
                        }
                        response.addCookie (makeCookie ("CiscoAppLanguage",userLanguage));
                    }
                }
                else {
                    userLanguage = langCookie.getValue();
                }
            }
            String language = userLanguage;
            if (!isSupportedLanguage (userLanguage)) {
                language = MAData.getDefaultLanguage(1);
            }
            request.setAttribute("language", language);
            response.addCookie (makeCookie ("MitraUserID",username));
            if (user.isManager()) {
                doMgrConfig (request,response);
            }
            else {
                doErrorPage(request, response, "asstLoginNotSupportedError");
            }
        }
        else {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    userLabel + "doUserAuthenticated(): " +
                    "User is not authenticated, calling doLogin()");
            }
            doLogin (request,response);
        }
    }

    public void doLogout (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        User user = null;
        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";
        boolean traceEnabled = trace.serviceDebugTraceEnabled();

        if (traceEnabled) {
            trace.serviceDebugTrace(userLabel + "Request: doLogout()");
        }
        try {
            user = MAData.getUser(username);
            user.desktopLogout();
            doLogin(request, response);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doLogout:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
        }
        catch (UserNotFoundException e) {
            trace.errorTrace("doLogout: User is null");
	    doErrorPage(request, response, "systemFailureError");
        }

    }

    public void doMgrConfig (HttpServletRequest   request,
                             HttpServletResponse  response)
        throws ServletException, IOException {

        User user = null;
        String username = request.getParameter("login");
	String userLabel = "[User:"+username+"] ";
        String selectedManagerUserID = request.getParameter("managerUserID");

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doMgrConfig()");
        }
        try {
            user = MAData.getUser(username);
            if (request.getAttribute("language") == null) {
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(
                        userLabel + "doMgrConfig(): language attribute is null");
                }
                String language =
                    user.getLanguage(1);
                if (isSupportedLanguage(language)) {
                    request.setAttribute("language", language);
                } else {
                    request.setAttribute(
                        "language",
                        MAData.getDefaultLanguage(1));
                }
            }
            if (user.getDesktopAuthenticated()) {
                request.setAttribute("com.cisco.ma.service.User", user);
                if (user.isManager()) {
                    Manager manager = (Manager)user;
                    request.setAttribute("com.cisco.ma.service.Manager", manager);
                }
                else {
                    Enumeration managers = ((Assistant)user).getManagers();
                    request.setAttribute("com.cisco.ma.service.Managers", managers);
                    if (selectedManagerUserID != null) {
                        request.setAttribute("com.cisco.ma.service.SelectedManagerUserID", selectedManagerUserID);
                    }
                }
                RequestDispatcher rd =
                    request.getRequestDispatcher("/desktop/mgrconfig.jsp");
                if (rd == null) {
		    trace.errorTrace(userLabel + "doMgrConfig(): rd is null");
                }
                else {
                    rd.forward(request, response);
                }
            }
            else {
		trace.errorTrace(userLabel + "doMgrConfig(): User is not desktop authenticated");
                doErrorPage(request, response, "lblNoAuthent");
            }

        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doMgrConfig:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
        }
        catch (UserNotFoundException e) {
	    trace.errorTrace(userLabel + "doMgrConfig(): User not found in MAData");
            doErrorPage(request, response, "systemFailureError");
        }

    }

    public void doMgrUpdate (HttpServletRequest request, HttpServletResponse response)
        throws ServletException,IOException {

        String userID = request.getParameter("login");
	String userLabel = "[User:"+userID+"] ";
        int divertTargetType = 1;
        String divertTarget = null;

        ChangeLogTraceModuleImpl configTrace = MAServiceImpl.getConfigTrace();
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doMgrUpdate()");
        }
        String defaultAssistantID = request.getParameter("defaultAssistantID");
        String divertTargetAssistant = request.getParameter("divertTargetAssistant");
        if ("true".equals(divertTargetAssistant)) {
            divertTargetType = 2;
        } else {
            divertTarget = request.getParameter("divertTargetNumber");

        }
        String inclusiveFilterString = request.getParameter("inclusiveFilterString");
        Vector v = new Vector();
        StringTokenizer inclusiveStrtok = new StringTokenizer(inclusiveFilterString, filterSeparator);
        while (inclusiveStrtok.hasMoreElements()) {
            v.addElement(inclusiveStrtok.nextElement());
        }
        String[] inclusiveFilterList = new String[v.size()];
        v.copyInto(inclusiveFilterList);

        v.removeAllElements();
        String exclusiveFilterString = request.getParameter("exclusiveFilterString");
        StringTokenizer exclusiveStrtok = new StringTokenizer(exclusiveFilterString, filterSeparator);
        while (exclusiveStrtok.hasMoreElements()) {
            v.addElement(exclusiveStrtok.nextElement());
        }
        String[] exclusiveFilterList = new String[v.size()];
        v.copyInto(exclusiveFilterList);

        User user = null;
        try {
            user = MAData.getUser(userID);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doMgrUpdate:MADataException " + mde.getMessage());
            doErrorPage(request, response, "systemFailureError");
            return;
        }
        catch (UserNotFoundException e) {
	    trace.errorTrace(userLabel + "doMgrUpdate(): Unable to get user");
            configTrace.configTrace("," +
                "Manager" + "," + userID + "," +
                "Manager" + "," + userID + "," +
                "" + "," +
                "FAILED -- user " + userID + " does not exist");
            doErrorPage(request, response, "systemFailureError");
            return;
        }

        if (user.getDesktopAuthenticated()) {
           Manager manager = null;
           try {
               manager = (Manager)MAData.getUser(request.getParameter("managerUserID"));
           }
           catch (MADataException mde) {
               trace.errorTrace(
                   "doMgrUpdate:Getting Manager:MADataException " + mde.getMessage());
               doErrorPage(request, response, "systemFailureError");
               return;
           }
           catch (UserNotFoundException e) {
               trace.errorTrace(userLabel + "doMgrUpdate(): Unable to get user");
               configTrace.configTrace(
                   "," +
                   "Manager" + "," + userID + "," +
                   "Manager" + "," + userID + "," +
                   "" +
                   "FAILED -- user " + userID + " does not exist");
               doErrorPage(request, response, "systemFailureError");
               return;
           }
           try {
               manager.updateManagerConfigInfo(
                   userID, defaultAssistantID,
                   divertTargetType, divertTarget,
                   inclusiveFilterList, exclusiveFilterList);

               String refresh = request.getParameter("refresh");
               if (refresh.equals("no")) {
                   RequestDispatcher rd =
                       request.getRequestDispatcher("/desktop/close.html");
                   if (rd == null) {
		       trace.errorTrace(userLabel + "doMgrUpdate(): rd is null");
                   }
                   else {
                       rd.forward(request, response);
                   }
               }
               else if (refresh.equals("yes")) {
                   doMgrConfig(request, response);
               }
           }
           catch (MADataException de) {
               trace.errorTrace(userLabel + "doMgrUpdate(): Unable to update user data");
               configTrace.configTrace(
                   "," +
                   "Manager" + "," + userID + "," +
                   "Manager" + "," + userID + "," +
                   "" +
                   "FAILED -- database error");
               doErrorPage(request, response, "systemFailureError");
           }
        }
    }


    public void doErrorPage(HttpServletRequest request, HttpServletResponse response,
                            String errorMnemonic)
        throws ServletException, IOException
    {
	request.setAttribute("errorMnemonic", errorMnemonic);
        RequestDispatcher rd = request.getRequestDispatcher("/desktop/errorpage.jsp");
        if (rd != null){
            rd.forward(request, response);
	}
    }

    public void doPhoneService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        String deviceName = request.getParameter("Name");
        String locale =  request.getParameter("locale");

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace("doPhoneService(): deviceName="+deviceName);
        }
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable dict = new Hashtable();
        try {
            dict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }
            trace.errorTrace("doPhoneService: error getting dictionary:" + e.getMessage());
        }


        User u = null;
        try {
            u = (Manager)ServiceMap.getUserByDevice(deviceName);
        }
        catch (Exception e) {
            u = null;
        }
        if (u == null) {
            String userID = null;
            try {
                userID = emUtilHandle.getDeviceLoginStatus(deviceName);
            }
            catch(Exception ex) {
                trace.errorTrace("doPhoneService: IPMA phone service unable to get logged in status of device :" + deviceName +
                                 "  Error :" + ex.getMessage());
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(ex);
                }
            }
            if (userID == null) {
                doAsstPhoneService(request, response);
                return;
            }
            try {
                u = (Manager)MAData.getUser(userID);
            }
            catch (MADataException mde) {
                trace.errorTrace(
                    "doPhoneSelectAssistant:MADataException " + mde.getMessage());
                doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            catch (UserNotFoundException e) {
                trace.errorTrace(
                    "doPhoneSelectAssistant:UserNotFoundException " + e.getMessage());
                doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            catch (ClassCastException e) {
                    trace.errorTrace(
                        "doPhoneSelectAssistant:MADataException " + e.getMessage());
                    doPhoneErrorPage(request, response, (String)dict.get("lblSysFailureError"));
            }
            Manager m = null;
            if (u != null) {
                m = (Manager)u;
            }
            try {
                if (m != null && !m.phoneLogin(deviceName)) {
                        trace.errorTrace("doPhoneService: IPMA phone service unable to switch device for mobile manager :" + deviceName);
                        doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
                        return;
                }
            } catch (LoginFailedException ex) {
                trace.errorTrace("doPhoneService: IPMA phone service unable to switch device for mobile manager :" + deviceName);
                doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
            }
        }
        boolean loggedIn = false;
        if (u != null) {
            loggedIn = u.isLoggedIn();
            if(loggedIn) {
                locale = u.getLanguage(1);
            }
        }
        String logBuffer = "[Device:"+deviceName+"] ";
        if (loggedIn) {
            if (u.isProxyLineManager()) {
                doPhoneMgrMenu(request, response, "");
            }
            else {
                doPhoneLoginStatus (request,response);
            }

        } else {
            trace.errorTrace(
                "doPhoneService: IPMA phone service not supported on device:"+deviceName);
            doPhoneErrorPage(request, response, (String)dict.get("lblDeviceNotSupported"));
        }
    }

    public void doPhoneAssistantMenu (HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        String username = request.getParameter("userid");
	String userLabel = "[User:"+username+"] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel + "Request: doPhoneAssistantMenu()");
        }
        String locale =  request.getParameter("locale");
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable defaultdict = new Hashtable();
        try {
            defaultdict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
	    trace.errorTrace(userLabel + "doPhoneAssistantMenu(): error getting default dictionary:" + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }

        }
        Manager mgr = null;
        try {
            mgr = (Manager)MAData.getUser(username);
        }
        catch (MADataException mde) {
            trace.errorTrace(
                "doPhoneAssistantMenu:MADataException " + mde.getMessage());
                doPhoneErrorPage(request, response, (String)defaultdict.get("lblSysFailureError"));
                return;
                }
        catch (UserNotFoundException e) {
            doPhoneErrorPage(request, response, (String)defaultdict.get("lblWrongDeviceError"));
            return;
        }
        locale = mgr.getLanguage(1);
        if (!isSupportedLanguage(locale)) {
            locale = MAData.getDefaultLanguage(1);
        }
        Hashtable dict = new Hashtable();
        try {
            dict = phoneDictReader.getDictionary(locale);
        }
        catch (Exception e) {
            out.println("Unable to open dictionary: " + e.getMessage());
            trace.errorTrace(userLabel + "doPhoneAssistantMenu(): error getting dictionary:" + e.getMessage());
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(e);
            }
        }

        VectorLight assistants = mgr.getAvailableAssistants();
        if (assistants.isEmpty()) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel +
                    "doPhoneAssistantMenu(): no assistants currently available");
            }
            doPhoneErrorPage(request, response, (String)dict.get("lblNoAssistantsAvailable"));
        }
        else if (assistants.size() == 1) {
                Assistant assignedAssistant = (Assistant)assistants.firstElement();
                try {
                    mgr.setSelectedAssistant(assignedAssistant);
                                String menuStatus = (String)dict.get("lblOneAssistantAvialable");
                                doPhoneMgrMenu(request, response, menuStatus);
                    }
            catch (InvalidUserStateException e) {
                trace.errorTrace("doPhoneAssistantMenu:InvalidUserStateException "
                                     + e.getMessage());
                                        doPhoneErrorPage(request, response, (String)dict.get("lblErrorPrompt"));
                }
        }
        else {
            forwardToSelectAsstMenu(request, response, mgr, dict);
        }
    }

    public void forwardToSelectAsstMenu(HttpServletRequest request, HttpServletResponse response,
                                        Manager mgr, Hashtable dictionary)
        throws ServletException, IOException {
        VectorLight assistants = mgr.getAvailableAssistants();
        if (assistants.isEmpty()) {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(
                    "forwardToSelectAsstMenu(): no assistants currently available");
            }
            doPhoneErrorPage(request, response, (String)dictionary.get("lblNoAssistantsAvailable"));
        }
        else {
            request.setAttribute("assistants", assistants);
            request.setAttribute("dict", dictionary);
            RequestDispatcher rd = request.getRequestDispatcher("/phone/selectAssistant.jsp");
            if (rd == null) {
                response.getWriter().println
                          ((String)dictionary.get("lblRDIsNull") + ": " +
                           request.getRequestURI());
                trace.errorTrace("forwardToSelectAsstMenu: rd is null");
            }
            else {
                rd.forward(request, response);
            }
        }
    }

}
