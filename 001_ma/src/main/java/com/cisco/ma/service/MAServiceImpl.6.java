package com.cisco.ma.service;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.alarmutil.Alarms;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.perfutil.PerfMon;
import com.cisco.ccm.util.AutoResetCondition;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.DictReader;
import com.cisco.ccm.util.TimedSocket;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.service.ldap.LDAPSearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the methods of MAService
 */
public class MAServiceImpl
    extends HttpServlet
    implements AlarmConstants, PerfConstants
{
    // Members
    public static int COUNTER_EVENT_THREADS = 0;
    public static TraceModuleImpl trace;
    public static ChangeLogTraceModuleImpl dataChangeTrace = null;
    public static TraceModuleImpl initTrace;
    
    //the initial server state
    public static int serverState = 1;
    
    private BlockingQueue eventQueue;
    private Socket sock;
    private ServerSocket servsock;                      //The server socket for this servlet
     ThreadGroup                 maThreadGroup;
    private static ConnectionManager          connManager;

    private static MonitorThread monitorThread;         //The Monitor Thread
    private static PerfMonUpdateThread        _perfmonUpdateThread;
    private DictReader phoneDictReader = new DictReader();

    private static Alarms _alarms;

    // CTI integration members
    //The CTIProvider a.k.a connection to CTI server
    public static CTIProvider ctiProvider;
    public static RoutingEndpoint routingEndpoint; 

    // Performance counter variables
    static int numOfCurrentSessions = 0;
    static int numOfActiveAssistants = 0;
    static int numOfManagersActive = 0;
    static int numOfLinesOpen = 0;

    protected static LDAPSearch  _ldapSearchHandle;
    
    
    public void doSetMgrDivertTarget( HttpServletRequest request,HttpServletResponse response)
            throws ServletException, IOException { 
        RequestDispatcher rd = null;
        PrintWriter out = response.getWriter();
        String userID = request.getParameter("mid");
        String uid = request.getParameter("uid");
        int divertTargetType = 1;
        String divertTarget = null;
        Manager manager = null;
        Hashtable defaultDict = new Hashtable();
        divertTarget = request.getParameter("MgrDivertDn");
        try {
            String locale = MAData.getDefaultLanguage(1);
            defaultDict = phoneDictReader.getDictionary (locale);
            manager = (Manager)MAData.getUser(userID);
            if (manager != null){
                locale = manager.getLanguage(1);
                if (!isSupportedLanguage(locale)) {
                    locale = MAData.getDefaultLanguage(1);
                }

                try
                {
                    defaultDict = phoneDictReader.getDictionary (locale);
                }
                catch (Exception e){
                    out.println ("Unable to open dictionary: " + e.getMessage());
                    trace.errorTrace ( "doSetMgrDivertTarget(): error getting default dictionary:" + e.getMessage());
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);      
                }

            }
        }
        catch (MADataException mde) {
            trace.errorTrace ( "doSetMgrDivertTarget:MADataException " + mde.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblSysFailureError"));
        }
        catch (UserNotFoundException e){
            trace.errorTrace ( "doSetMgrDivertTarget:UserNotFoundException " +e.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblWrongDeviceError"));
            
        }
        catch (Exception e){
                out.println ("Unable to open dictionary: " + e.getMessage());
                trace.errorTrace ( "doSetMgrDivertTarget(): error getting default dictionary:" + e.getMessage());
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( e);      
        }

        if (divertTarget == null) {
            trace.serviceDebugTrace(
                    "doSetMgrDivertTarget(): mgrDivtTarget is Null, " +
                    "please re-enter the target");
                request.setAttribute("mgr", manager);
                request.setAttribute("dict", defaultDict);
                request.setAttribute("uid", uid);
                rd = request.getRequestDispatcher("/phone/setMgrDivertTarget.jsp");
                if (rd == null) {
                    trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
                }else 
                    rd.forward(request, response);
               return;
        }else  {
            trace.serviceDebugTrace("doSetMgrDivertTarget(): mgrDivtTarget="+divertTarget);
        }

        // Load the current filters for the manager
        FilterList inclusiveFilterList = manager.getInclusiveFilterList();
        String[] inclusiveFilters = new String[inclusiveFilterList.size()];
        inclusiveFilterList.copyInto(inclusiveFilters);

        FilterList exclusiveFilterList = manager.getInclusiveFilterList();
        String[] exclusiveFilters = new String[exclusiveFilterList.size()];
        exclusiveFilterList.copyInto(exclusiveFilters);

        try {
            if (divertTarget != null) {
                manager.updateManagerConfigInfo(userID,
                        manager.getDefaultAssistantUserID(),
                        divertTargetType,
                        divertTarget,
                        inclusiveFilters,
                        exclusiveFilters);
                doPhoneDisplayUpdate(request, response, false);  
            }
        } catch (MADataException de) {
                trace.errorTrace( "doSetMgrDivertTarget(): Unable to update user data");
                doErrorPage(request, response, "systemFailureError");
        }
    }
    
    public void doSetAsstDivertTarget( HttpServletRequest request, 
            HttpServletResponse response)
        throws ServletException, IOException { 
        
        RequestDispatcher rd = null;
        PrintWriter out = response.getWriter();
        String userID = request.getParameter("uid");
        Assistant asst = null;
        Hashtable defaultDict = new Hashtable();
        try{
            String locale = MAData.getDefaultLanguage(1);
            defaultDict = phoneDictReader.getDictionary (locale);
            asst = (Assistant)MAData.getUser(userID);
            if (asst != null){
                locale = asst.getLanguage(1);
                if (!isSupportedLanguage(locale)) {
                    locale = MAData.getDefaultLanguage(1);
                }

                try
                {
                    defaultDict = phoneDictReader.getDictionary (locale);
                }
                catch (Exception e){
                    out.println ("Unable to open dictionary: " + e.getMessage());
                    trace.errorTrace ( "doSetAsstDivertTarget(): error getting default dictionary:" + e.getMessage());
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);      
                }

            }
        }
        catch (MADataException mde) {
            trace.errorTrace ( "doSetAsstDivertTarget:MADataException " + mde.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblSysFailureError"));
        }
        catch (UserNotFoundException e){
            trace.errorTrace ( "doSetAsstDivertTarget:UserNotFoundException " +e.getMessage());
            doPhoneErrorPage( request, response, 
                    (String)defaultDict.get("lblWrongDeviceError"));
            
        }
        catch (Exception e){
                out.println ("Unable to open dictionary: " + e.getMessage());
                trace.errorTrace ( "doSetAsstDivertTarget(): error getting default dictionary:" + e.getMessage());
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( e);      
        }

        String divertTarget = null;
        int divertTargetType = 1;
        
        divertTarget = request.getParameter("AsstDivertDn");
                
        if (divertTarget != null) {
            trace.serviceDebugTrace("doSetAsstDivertTarget(): AsstDivertDn="+divertTarget);
            if (asst != null && divertTarget != null){
                try {
                    asst.handleImmDivSettings(divertTarget, divertTargetType);
                    doPhoneDisplayUpdate(request, response, false);
                }
                catch (Exception e){
                    
                }
            }    
        }
        else {
            trace.serviceDebugTrace("doSetAsstDivertTarget(): no divert Target is specified");
            
        }
        request.setAttribute("uid", asst.getUserID());
        request.setAttribute("dict",defaultDict);
        rd = request.getRequestDispatcher("/phone/setAsstDivertTarget.jsp");
        if (rd == null) {
            trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
        }else 
            rd.forward(request, response);
    } // end doSetAsstDivertTarget()
    
    public static LDAPSearch getLDAPSearchHandle()
    {
        return _ldapSearchHandle;
    }

    /**
     * Creates an encrypted string from the
     * parameter originalString and returns the encrypted string
     * 
     * @param  originalString String to be encrypted
     * @return encrypted String
     */
      private String encrypt(String originalString) 
	{        
		String encryptedString = "";
                byte[] originalStringBytes = originalString.getBytes();
                byte[] encryptionKeyBytes = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();
                int encryptedByte;
                int loByte;
                int hiByte;
                int i,j=0;
                int len = originalStringBytes.length;
                
                try
                {	
                    int encryptionKeyLength = encryptionKeyBytes.length;
                    for(i = 0; i < len ; i++)
                    {               
			j = (i % encryptionKeyLength);	
			encryptedByte = (originalStringBytes[i] ^ encryptionKeyBytes[j]);								
			hiByte = (encryptedByte >> 4);			
			loByte = (encryptedByte & 0x0F);			
			encryptedString += Integer.toHexString(hiByte);							
			encryptedString += Integer.toHexString(loByte);				
                    }             
                }
                catch(Throwable t)
                {
                    initTracePrintln(t); 
                    if( trace!=null && trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( t);  
                }
		return encryptedString;
	}

    /**
     * Authenticates the user using password
     * 
     * @param  username String: The user's username
     * @param  password String: The user's plaintext password
     * @return true if authentication succeeded
     *         false if authentication failed
     * 
     * @exception MADirException
     */
    public boolean authenticateWithPassword(String username, String password) throws MADirException {
        String userLabel = "[User:" + username + "] ";
        boolean userAuthenticated = false;
        //return false if the password is null or the empty string
        try {
            if (password == null || password.equals("")) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(userLabel + "Password is null, failing authentication");  
                return userAuthenticated;
            }
            String encryptedPassword = this.encrypt(password);
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if (maDataInterface != null) {
                if (maDataInterface.AuthenticateUserWithPassword(username, encryptedPassword)) {
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(userLabel + "User authenticated with password");  
                    userAuthenticated = true;
                }
                else if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(userLabel + "User failed password authentication");   
                }
            else {
                trace.errorTrace(userLabel + "Error: MADataInterface is null");
                userAuthenticated = false;             
            }
        }
        //rethrow MADirExceptions, handle everything else
        catch (MADirException mde) {
            throw mde;
        }
        catch(Exception e) {
            trace.errorTrace(userLabel + "Exception in user password authentication " + e);
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( e);
        }
        return userAuthenticated;
    }
    
    /**
     * Authenticates the user using pin
     * 
     * @param  username String: The user's username
     * @param  pin String: The user's plaintext pin
     * @return true if authentication succeeded
     *         false if authentication failed
     * 
     * @exception MADirException
     */
    public boolean authenticateWithPin(String username, String pin)throws MADirException {
        boolean userAuthenticated = false;
                
        try {                
            MAData_Interface maDataInterface = MAData.getMADataInterface();
            if( maDataInterface == null) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "maDataInterface IS NULL");
            }
            else {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "maDataInterface IS VALID");
            }
            String encryptedPin = this.encrypt(pin);

            if (maDataInterface.AuthenticateUserWithPin(username, encryptedPin)) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "User "+ username+" authenticated with pin");
                userAuthenticated = true;
            }
            else if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace( "User "+ username+" failed pin authentication");            
        }
        //rethrow MADirExceptions, handle everything else
        catch (MADirException mde) {
            throw mde;
        }
        catch(Exception e) {
            trace.errorTrace( "Exception in user pin authentication "+e);
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( e);
        }
        return userAuthenticated;
    }

    

    /**
     * ListeningThread for MAServiceImpl:  listens for client connections and creates connections to them
     */
     static final class ListeningThread
         extends Thread
    {
         final AutoResetCondition  wakeCondition;
        boolean           running;
        boolean           suspended;
        private final MAServiceImpl service;
        
        ListeningThread(
            MAServiceImpl service)
            throws Exception
        {
            this.service = service;
            this.wakeCondition = new AutoResetCondition();

            running = true;
            suspended = false;
            setName(this.toString());

            try {
                service.servsock = new ServerSocket(MAData.getPort());
            }
            catch (Exception e) {
                 trace.errorTrace(this + " Exception while creating ServerSocket " + e );
                 if( trace.serviceDebugTraceEnabled())
                     trace.serviceDebugTrace( e);
                MAServiceImpl.sendAlarm("IPMANotStarted", "Listening thread: Could not open port" + MAData.getPort());
                throw e;
            }
        }
        
        /**
        * toString
        */
        public String toString ()
        {
            return (service + " ListeningThread");
        } // toString
        
        /**
        * run()
        */
        public void run ()
        {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this + " starting up");
        while(running) {
            try {
                service.sock = service.servsock.accept();
                
                if (service.maThreadGroup != null) {
                   Thread[] threadList = new Thread[10];
                   service.maThreadGroup.enumerate(threadList);
                   EventThread eventThread = (EventThread)threadList[COUNTER_EVENT_THREADS];
                   COUNTER_EVENT_THREADS=(++COUNTER_EVENT_THREADS)%10;
                   service.eventQueue = eventThread.getQueue();
                   //create the new connection
                   connManager.createConnection(service.sock, service.eventQueue,service);
                }
            }
            catch (IOException e) {
              trace.errorTrace(
                "MAServiceImpl: ListeningThread run()::IOException while creating streams to socket to read the LoginRequest- "+e);
              if( trace.serviceDebugTraceEnabled())
                  trace.serviceDebugTrace( e);
            }
        } // while
        } // run()

        /** 
         * shutdown
         */
        void shutdown ()
        {
            if (running) {
                if( trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this + " shutting down");
                running = false;
                wakeCondition.set();
                try {
                    service.servsock.close();
                }
                catch (IOException e){
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace( e);                    
                }

                if (!(this.equals(Thread.currentThread()))) {
                    if( trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this + " waiting for exit");

                    try {
                        join();
                    }
                    catch (InterruptedException e){
                        
                    }
                }
            }
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this + " finished shutting down");
        }
    } // ListeningThread

    
    
    
    // Inner class to periodically update counter variables in PerfMon
    static final class PerfMonUpdateThread
        extends Thread
    {
        private PerfMon _perfmonHandle;
        private final int ONE_SECOND = 1000;
        private final MAServiceImpl service;
        
        PerfMonUpdateThread(
            MAServiceImpl service)
        {
            this.service = service;
            _perfmonHandle = new PerfMon(0L);
        }
        
        /**
        * toString
        */
        public String toString ()
        {
            return (service + " PerfMonUpdateThread");
        } // toString
        
        /**
        * run()
        */
        public void run () 
        {	    
            while(true) {
                try {
                    _perfmonUpdateThread.sleep(ONE_SECOND);
                    // counter ids: current sessions, active assistants, active managers, open lines
                    _perfmonHandle.setIntValueOfCounter(201, numOfCurrentSessions);
                    _perfmonHandle.setIntValueOfCounter(202, numOfActiveAssistants);
                    _perfmonHandle.setIntValueOfCounter(203, numOfManagersActive);
                    _perfmonHandle.setIntValueOfCounter(204,numOfLinesOpen);
                }
                catch (InterruptedException iE) {
                    // No code specified
                }
            } // end of while(true)
        } // end of run method
    } // end of PerfMonUpdateThread
    
    public static TraceModuleImpl getTraceModule() {
        return trace;
    }

    public static int getServerState() {
        return serverState;
    }

    public static String getServerStateString() {
        switch (serverState) {
            case 1:
                return "Uninit";
            case 2:
                return "Init";
            case 3:
                return "InitFailed";
            case 4:
                return "Active";
            case 5:
                return "Standby";
            case 6:
                return "Down";
            default:
                return "Unknown";
        }
    }

    public static void setServerState(int s) {
        serverState = s;
        if( trace!=null && trace.serviceDebugTraceEnabled() )
            trace.serviceDebugTrace( "Server State="+serverState);
    }

    public int getPeerServerState() throws PeerStateReadFailureException {
        int peerState = 0;
        if (MAData.PeerServerExists()) {
             try {
                Socket s = TimedSocket.getSocket(MAData.getPeerMAServerIP(), 80, 2500);
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        s.getInputStream()));
                PrintWriter pout = new PrintWriter(s.getOutputStream());
                pout.print("POST /ma/servlet/MAService?cmd=doServerStatus HTTP/1.0\r\n");
                pout.print("Content-type: text/html\r\n");
                pout.print("Content-length: 0\r\n\r\n");
                pout.flush();
                String inline;
                while ((inline = in.readLine()) != null) {
                    try {
                        peerState = Integer.parseInt(inline, 10);
                    } catch (NumberFormatException nfe) {
                    }
                }
                in.close();

                if (peerState == 0) {
                    this.trace.serviceDebugTrace(" Peer Server state is unknown, let's start retry..");
                    throw new Exception();
                }
                else {
                    if( trace!=null && trace.serviceDebugTraceEnabled() )
                        trace.serviceDebugTrace(" getPeerServerState _ got Peer State ");
                }
            } catch (Exception e) {
                // The state couldn't be read, the peer server is unreachable
                if( trace!=null && trace.serviceDebugTraceEnabled() )
                    trace.serviceDebugTrace(" Peer server is unreachable/down");
                // Throw an exception to start retry
                throw new PeerStateReadFailureException();
            }
        }
        return peerState;
    }

    public static CTIProvider getCTIProvider() 
    {
        return ctiProvider;
    }

    public static RoutingEndpoint getRoutingEndpoint()
    {
        return routingEndpoint;
    }

    public static void sendAlarm(String signal)
    {
        try {
            _alarms.sendAlarm(signal, null);
        } catch (Exception ale) {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( "MAServiceImpl: Unable to initialize alarms");
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( ale);
        }
    }

    public static void sendAlarm(String signal, String reason)
    {
        Hashtable alarmData = new Hashtable();
        alarmData.put("Reason", reason);
        try {
            _alarms.sendAlarm(signal, alarmData);
        } catch (Exception ale) {
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( "MAServiceImpl: Unable to initialize alarms");
            if( trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace( ale);
        }
    }

    /**
     *  Returns the Configuration Trace Module
     */
    public static ChangeLogTraceModuleImpl getConfigTrace() {
        return dataChangeTrace;
    }

    /**
     *  Returns the init Trace Module, creating it on first use
     */
    public static TraceModuleImpl getInitTrace() {
        if (initTrace == null) {
            initTrace = new TraceModuleImpl ("c:\\program files\\acme\\trace", "MA", "initTrace", 2, 10000);
        }
        return initTrace;
    }

    public static void initTracePrintln(String initString) {
        if (initTrace != null) {
            initTrace.initTrace(initString);
        }
    }

    public static void initTracePrintln(Throwable t) {
        if (initTrace != null) {
            initTrace.initTrace(t);
        }
    }

    public static void goDown() {
        monitorThread.goDown();
    }
} // MAServiceImpl
