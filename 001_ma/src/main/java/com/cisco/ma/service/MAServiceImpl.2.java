package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.Base64;
import com.cisco.ccm.util.Decoder;
import com.cisco.ccm.util.VectorLight;
import com.cisco.ccm.util.XMLParser.XMLElement;
import com.cisco.ccm.util.XMLParser.XMLParser;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.service.client.protocol.Endian;
import com.cisco.ma.service.client.protocol.FailureResponse;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.PKAuthenticateRequest;
import com.cisco.ma.service.client.protocol.PKAuthenticateResponse;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MAServiceImpl extends HttpServlet implements AlarmConstants, PerfConstants
{
    public static TraceModuleImpl trace;

    private static ConnectionManager connManager;
    public String versionString;

    public void doServiceConfigUpdate(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
    {
        String xml = request.getParameter("XML");
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(" doServiceConfigUpdate :: received xml = "+ xml);
        }

        try {
            XMLParser p=new XMLParser();
            XMLElement rootElement=p.parseXML(xml);
            String tagName = rootElement.getName();
            if (tagName.equals("MgrAssignAsst")) {
                String managerId = rootElement.getAttributes().get("mgrid").toString();
                if(MAData.isLoaded(managerId))
                {
                    try {
                        User user = MAData.getUser(managerId);
                        if (user != null && user.isManager()) {
                            Manager mgr = (Manager) user;
                            Vector assistantElem = rootElement.getSubElements();
                            VectorLight assistants = new VectorLight();
                            for (int i = 0; i < assistantElem.size(); i++) {
                                XMLElement subElement = (XMLElement) assistantElem.elementAt(i);
                                String assistantId = subElement.getAttributes().get("asstid").toString();
                                assistants.addElement(assistantId);
                            }
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.updateConfiguredAssistants for manager "+ mgr);
                            }
                            mgr.updateConfiguredAssistants(assistants);
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:MgrAssignAsst:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:MgrAssignAsst:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: manager=" + managerId + " is not currently loaded" );
                    }
                }
            }
            else if (tagName.equals("Manager")) {
                Hashtable attributes = rootElement.getAttributes();
                String managerId = attributes.get("mgrid").toString();
                boolean mgrWasLoaded =  MAData.isLoaded(managerId);
                try {
                    User user = MAData.getUser(managerId);
                    if (user != null && user.isManager()) {
                        Manager mgr = (Manager) user;
                        if(mgrWasLoaded)
                        {
                            String deviceName  = attributes.get("DeviceName").toString();
                            String LineMode      = attributes.get("LineMode").toString();
                            String MobileManager = attributes.get("MobileManager").toString();
                            String IntercomDN    = attributes.get("IntercomDN").toString();

                            Vector managerElem = rootElement.getSubElements();
                            Vector managerLines = new Vector();
                            for (int i = 0; i < managerElem.size(); i++) {
                                XMLElement subElement = (XMLElement) managerElem.elementAt(i);
                                Hashtable subAttributes = subElement.getAttributes();
                                String managerLine = subAttributes.get("LineName").toString();
                                managerLines.addElement(managerLine);
                            }
                            if(trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.updateAttributes for manager "+ mgr);
                            }
                            mgr.updateAttributes(deviceName,LineMode,MobileManager,IntercomDN,managerLines);
                        }

                        if(! mgr.isLoggedIn() ) {
                            try {
                                mgr.phoneLogin();
                            } catch (LoginFailedException e) {
                                trace.errorTrace(" doServiceConfigUpdate :: Unable to login "+mgr);
                            }
                        }
                    }
                    else
                    {
                        trace.errorTrace("doServiceConfigUpdate :: user="+managerId+" is not a manager");
                    }
                }
                catch(MADataException mde) {
                    trace.errorTrace("doServiceConfigUpdate:Manager:MADataException "+mde.getMessage());
                    throw mde;
                }
                catch(UserNotFoundException ue) {
                    trace.errorTrace("doServiceConfigUpdate:Manager:UserNotFoundException "+ue.getMessage());
                    throw ue;
                }
            }
            else if (tagName.equals("DeleteManager")) {
                String managerId = rootElement.getAttributes().get("mgrid").toString();
                if(MAData.isLoaded(managerId))
                {
                    try {
                        User user = MAData.getUser(managerId);
                        if (user != null && user.isManager()) {
                            Manager mgr = (Manager) user;
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling manager.deleteManager for manager "+ mgr);
                            }
                            mgr.deleteManager();
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: manager=" + managerId + " is not currently loaded" );
                    }
                }
                MAData.removeUserDB(managerId);
            }
            else if (tagName.equals("Assistant")) {
                Hashtable attributes = rootElement.getAttributes();
                String assistantId = attributes.get("asstid").toString();
                if(MAData.isLoaded(assistantId))
                {
                    try {
                        User user = MAData.getUser(assistantId);
                        if (user != null && user.isAssistant()) {
                            Assistant asst = (Assistant) user;


                            asst.updateAttributes();
                        }
                    }
                    catch(MADataException mde)
                    {
                        trace.errorTrace("doServiceConfigUpdate:Assistant:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue)
                    {
                        trace.errorTrace("doServiceConfigUpdate:DeleteManager:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }

                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: assistant=" + assistantId + " is not currently loaded" );
                    }
                }
            }
            else if (tagName.equals("DeleteAssistant")) {
                String assistantId = rootElement.getAttributes().get("asstid").toString();
                if(MAData.isLoaded(assistantId))
                {
                    try {
                        User user = MAData.getUser(assistantId);
                        if (user != null && user.isAssistant()) {
                            Assistant asst = (Assistant) user;
                            if (trace.serviceDebugTraceEnabled()) {
                                trace.serviceDebugTrace(" doServiceConfigUpdate :: calling assistant.deleteAssistant for assistant "+ asst);
                            }
                            asst.deleteAssistant();
                        }
                    }
                    catch(MADataException mde) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteAssistant:MADataException "+mde.getMessage());
                        throw mde;
                    }
                    catch(UserNotFoundException ue) {
                        trace.errorTrace("doServiceConfigUpdate:DeleteAssistant:UserNotFoundException "+ue.getMessage());
                        throw ue;
                    }
                }
                else
                {
                    if( trace.serviceDebugTraceEnabled() )
                    {
                        trace.serviceDebugTrace( " doServiceConfigUpdate :: assistant=" + assistantId + " is not currently loaded" );
                    }
                }
                MAData.removeUserDB(assistantId);
            }

            PrintWriter out = response.getWriter();
            out.println("<success/>");
            if( trace.serviceDebugTraceEnabled() )
            {
                trace.serviceDebugTrace(" doServiceConfigUpdate :: sent sucess response ");
            }
        } catch (Exception e) {
            PrintWriter out = response.getWriter();
            out.println("<failure code=1 />");
            if( trace.serviceDebugTraceEnabled() )
            {
                trace.serviceDebugTrace(" doServiceConfigUpdate :: sent failure response ");
                trace.serviceDebugTrace(e);
            }
            trace.errorTrace("Change Notification EXCEPTION"+e.getMessage());
            initTracePrintln(e);
        }
    }

    public void doLogin(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException
    {
        String remoteIPAddrLabel = "[IP:" + request.getRemoteAddr() + "] ";
        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(remoteIPAddrLabel+"Request: doLogin()");
        }
        PrintWriter out = response.getWriter();
        RequestDispatcher rd           = null;
        Cookie            langCookie   = null;
        Cookie            userIDCookie = null;

        langCookie   = getCookie(request, "CiscoAppLanguage");
        userIDCookie = getCookie(request, "MitraUserID");

        String language = MAData.getDefaultLanguage(1);

        String userID = request.getParameter("login");

        if ( langCookie != null ) {
            language = langCookie.getValue();
            if ( trace.serviceDebugTraceEnabled() ) {
                trace.serviceDebugTrace(remoteIPAddrLabel+
                    "doLogin(): found CiscoAppLanguage cookie: "+language);
            }
        }
        else {
            String userLanguage = request.getParameter("userLanguage");
            if ( trace.serviceDebugTraceEnabled() ) {
                trace.serviceDebugTrace(remoteIPAddrLabel+
                    "doLogin(): read userLanguage in browser="+userLanguage);
            }
            if ( userLanguage != null ) {
                language = userLanguage;
            }
            response.addCookie(makeCookie("CiscoAppLanguage", language));
        }

        if ( !isSupportedLanguage(language) ) {
            language = MAData.getDefaultLanguage(1);
        }
        request.setAttribute("language", language);

        request.setAttribute("MITRAVersion", versionString);

        if ( userID == null && userIDCookie != null ) {
            userID = userIDCookie.getValue();
        }
        if ( userID == null ) {
            userID = "";
        }
        else {
            response.addCookie(makeCookie("MitraUserID", userID));
        }
        request.setAttribute("com.cisco.ma.service.userID", userID);
        request.setAttribute("com.cisco.ma.service.requestTimeout", String.valueOf(MAData.getRequestTimeout()));

        String errorMnemonic = request.getParameter("errorMnemonic");
        if ( errorMnemonic != null) {
            if ( trace.serviceDebugTraceEnabled() ) {
                    trace.serviceDebugTrace(remoteIPAddrLabel+
                        "doLogin(): about to return login page with errorMnemonic="+errorMnemonic);
            }
            request.setAttribute("com.cisco.ma.service.LoginError", new Boolean(true));
            request.setAttribute("com.cisco.ma.service.ErrorMnemonic", errorMnemonic);
        }

        rd = request.getRequestDispatcher("/desktop/login.jsp");

        if ( rd == null ) {
            out.println("Unable to locate page : "+request.getRequestURI());
            trace.errorTrace("doLogin: rd is null");
        } else {
            rd.forward(request, response);
        }
    }


    public void authenticateUser(PKAuthenticateRequest request, Connection connection) {
        int sequenceNumber = request.sequenceNumber;
        if(trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(this+" handlePKAuthenticateRequest()");
        }

        String encData = request.loginData;

        String decData64 = new Decoder().decode(encData);
        byte[] loginData = Base64.decode(decData64);
        int offset = 0;

        // login data: length-prefixed fields (skipped leading field, user id, password)
        int dataLength = Endian.fromUnswappedArray(loginData, offset);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String userID = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String password = new String(loginData,offset+4,dataLength);

        if(trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(this+" authenticateUser() - login="+userID);
        }
        try {
            User user = MAData.getUser(userID);
            if(user.isAssistant()) {
                Assistant assistant = (Assistant)user;
                if(assistant.getConnection() == null) {
                    connection.setUser(user);
                    if(authenticateWithPassword(userID, password)) {
                        user.desktopLogin(connection);
                        connection.sendMessage(new PKAuthenticateResponse(sequenceNumber));

                        if(trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(this+" handleDesktopLogin() - starting heartbeat thread");
                        }
                        connManager.addConnection(connection);
                        removeConnectAuditList(user);
                    }
                    else {
                        if(trace.serviceDebugTraceEnabled()) {
                            trace.serviceDebugTrace(this+" authenticateUser() - failed authentication");
                        }
                        connection.sendMessage(new FailureResponse(sequenceNumber, 2, "authenticationNotVerifiedError"));
                    }
                }
                else {
                    trace.errorTrace(this+" authenticateUser() - "+assistant+" already has an existing connection");
                    connection.sendMessage(new FailureResponse(sequenceNumber, 5, "multipleLoginError"));
                }
            }
            else {
                trace.errorTrace(this+" authenticateUser() - "+user+" is not an Assistant");
                connection.sendMessage(new FailureResponse(sequenceNumber, 4, "handleAuthenticateRequest - " +user+" is not an Assistant"));
            }
        }
        catch(MADataException mde) {
            trace.errorTrace(this+" authenticateUser() - MADataException for userID="+ userID+" - "+mde.getMessage());
            connection.sendMessage(new FailureResponse(sequenceNumber, 1,mde.getMessage()));
        }
        catch(UserNotFoundException e) {
            trace.errorTrace(this+" authenticateUser() - UserNotFoundException for userID="+
                                        userID+" - "+e.getMessage());

            Message m = new FailureResponse(sequenceNumber, 3, "noUserError");
            connection.sendMessage(m);
            if(trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(this+" authenticateUser()- response sent "+
                            m.getClass().getName() + " User not found userID=" +
                            userID);
            }
        }
        catch (MADirException mde)
        {
            trace.errorTrace(this+" authenticateUser() - caught MADirException "+mde.getMessage());
            connection.sendMessage(new FailureResponse(sequenceNumber, 1,mde.getMessage()));
        }
    }

    public void doAuthentication(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException
    {
        String encData = request.getParameter("loginData");
        String decData64 = new Decoder().decode(encData);
        byte[] loginData = Base64.decode(decData64);
        int offset = 0;

        // login data: length-prefixed fields (key, user name, password)
        int dataLength = Endian.fromUnswappedArray(loginData, offset);
        String secretKey = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String username = new String(loginData,offset+4,dataLength);
        offset+=(4+dataLength);

        dataLength = Endian.fromUnswappedArray(loginData,offset);
        String password = new String(loginData,offset+4,dataLength);


        String userLabel = "[User:" + username + "] ";

        if (trace.serviceDebugTraceEnabled()) {
            trace.serviceDebugTrace(userLabel+"Request: doAuthentication()");
        }
        boolean isValidUser = false;
        PrintWriter out = response.getWriter();
        String message = "result=failure&errorMnemonic=badLoginOrPwdError";
        try {
            isValidUser = authenticateWithPassword(username,password);
        }
        catch(MADirException mde)
        {
            trace.errorTrace("doAuthentication:MADirException "+mde.getMessage());
            message = "result=failure&errorMnemonic=systemFailureError";
            out.println(message);
            return;
        }

        if(isValidUser)
        {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel+"doAuthentication(): User was authenticated in directory");
            }
            try {
                User user = MAData.getUser(username);
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(userLabel+"doAuthentication(): User created/found in MAData");
                }
                if ( user.isAssistant() )
                {
                    message = "result=failure&errorMnemonic=asstLoginNotSupportedError";
                }
                else {
                    if ( user.isAssistant() ) {
                        long expirationTime = System.currentTimeMillis() + 60 * 1000;
                        addConnectAuditList(user, expirationTime);
                    }

                    user.setDesktopAuthenticated(true);
                    message = "result=success";
                }
            }
            catch(MADataException mde)
            {
                trace.errorTrace("doAuthentication:MADataException "+mde.getMessage());
                message = "result=failure&errorMnemonic=systemFailureError";
            }
            catch(UserNotFoundException e)
            {
                if (trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(userLabel+"doAuthentication(): User was not found by MAData");
                }
                message = "result=failure&errorMnemonic=userNotFoundError";
            }
        }
        else
        {
            if (trace.serviceDebugTraceEnabled()) {
                trace.serviceDebugTrace(userLabel+"doAuthentication(): User was not authenticated in directory");
            }
        }
        out.println(message);
    }
}
