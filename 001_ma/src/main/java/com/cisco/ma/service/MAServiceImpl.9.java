/*
 * Coordinates the service's startup work across background threads. A shared thread group hands
 * out assistants and then managers from one directory snapshot, one at a time. Several login
 * threads pull users from it, log managers in on their phones and record each manager's device
 * name in the shared controlledDevices list. Each login thread reports to the voice-mail and
 * controlled-device audit threads when it runs out of users, and both of those wait for three
 * reports before they start. The audit thread pushes the collected device list to the directory
 * and then releases the voice-mail thread, which loads voice-mail pilots for all lines, ends the
 * init phase and raises the started alarm.
 */
package com.cisco.ma.service;

import DirUser.IPMAAssistantInfo;
import DirUser.IPMAInfo;
import DirUser.IPMAManagerInfo;
import DirUser.IPMAUserInfo;

import com.cisco.alarmutil.AlarmConstants;
import com.cisco.ccm.perfutil.PerfConstants;
import com.cisco.ccm.util.AutoResettingCondition;
import com.cisco.ccm.util.Condition;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public class MAServiceImpl extends HttpServlet implements AlarmConstants, PerfConstants {

    /**
     * Shared tracer used by every nested thread; debug text is only built when
     * serviceDebugTraceEnabled() is true, while errorTrace calls always run.
     */
    public static TraceModuleImpl trace ;

    /**
     * Static so the static nested login and audit threads can reach it; both test it for null
     * before signalling.
     */
    private static VoiceMailThread voiceMailThread ;
    /**
     * Counterpart of voiceMailThread; login threads signal it through finishedLogin once they run
     * out of users.
     */
    private static ControlledDeviceAuditThread controlledDeviceAuditThread ;
    /**
     * The user cursor shared by all ManagerLogInThread instances; getAllUsers must have filled it
     * before any of them run.
     */
    private static MgrLogInThreadGroup mgrLogInThreadGroup ;
    /**
     * Device names of logged-in managers, written by login threads and read by the audit thread
     * after all logins finish; the contains check before each add keeps a name from appearing
     * twice.
     */
    private        Vector controlledDevices = new Vector();

    /**
     * Thread group that doubles as a synchronized cursor over one snapshot of all users, so
     * concurrent login threads each receive a different user.
     */
    static final class MgrLogInThreadGroup extends ThreadGroup {
        IPMAInfo                ipmaInfo ;
        int                     nextIndex ;
        Enumeration                   managerEnum ;     // Objects are of type IPMAManagerInfo
        Enumeration                   asstEnum ;        // Objects are of type IPMAAssistantInfo
        private final MAServiceImpl service ;
        
        public MgrLogInThreadGroup(MAServiceImpl service) {
            super("mgrloginthreads") ;
            this.service = service ;
        }

        /**
         * Takes a fresh snapshot and rebuilds both enumerations over its manager and assistant
         * tables; if the snapshot is null the enumerations keep their previous values, null on
         * first use, so a successful call here is a precondition for the getNext methods.
         */
        public synchronized void getAllUsers() throws MADataException {
            ipmaInfo = MAData.getAllIPMAUsers();
            if(ipmaInfo != null)
            {
                managerEnum = ipmaInfo.getManagerInfoTable().elements();
                asstEnum = ipmaInfo.getAssistantInfoTable().elements();
            }
            // The tables are logged in full, so this debug text grows with the number of users.
            if(ipmaInfo != null && trace.serviceDebugTraceEnabled())
            {
                trace.serviceDebugTrace("getAllUsers:Managers["+ipmaInfo.getManagerInfoTable().size()+
                           "] UserIDs:"+ipmaInfo.getManagerInfoTable());
                                                              
                trace.serviceDebugTrace("getAllUsers:Assistants["+ipmaInfo.getAssistantInfoTable().size()+
                           "] UserIDs:"+ipmaInfo.getAssistantInfoTable());
            }
        }

        /**
         * Returns managers in table enumeration order and null once exhausted; managerEnum is
         * shared with getNextUser, so a manager returned here is never returned there.
         */
        public synchronized IPMAManagerInfo getNextManager() {
            if (managerEnum.hasMoreElements())
                return (IPMAManagerInfo)managerEnum.nextElement() ;
            else
                return null ;
        }

        /**
         * Same as getNextManager but over the assistant table, sharing asstEnum with getNextUser.
         */
        public synchronized IPMAAssistantInfo getNextAssistant() {

            if (asstEnum.hasMoreElements())
                return (IPMAAssistantInfo)asstEnum.nextElement() ;
            else
                return null ;
        }


        // Return Assistants first then Managers
        public synchronized IPMAUserInfo getNextUser() {
            IPMAAssistantInfo asstInfo =null;
            IPMAManagerInfo   mgrInfo  =null;
            
            // Drains every assistant before the first manager: for a snapshot of two assistants
            // and one manager, four calls return an assistant, an assistant, the manager, then
            // null, and every later call also returns null.
            if(asstEnum.hasMoreElements())
            {
               asstInfo = (IPMAAssistantInfo)asstEnum.nextElement();
               if(trace.serviceDebugTraceEnabled())
               {
                   trace.serviceDebugTrace(this+":getNextUser:Assistant UserID["+
                           asstInfo.getUserHandle().getUserId()+"]");
               }  
               return asstInfo ;
            }
            else if(managerEnum.hasMoreElements())
            {
            
               mgrInfo = (IPMAManagerInfo)managerEnum.nextElement();
              
               if(trace.serviceDebugTraceEnabled())
               {
                   trace.serviceDebugTrace(this+":getNextUser:Manager UserID["+
                           mgrInfo.getUserHandle().getUserId()+"]");
               } 
               return mgrInfo;
            }
            else
                return null;
           
        }

        /**
         * Drops the snapshot and both enumerations; getAllUsers must run again before any getNext
         * method is used.
         */
        public synchronized void cleanup() {
            ipmaInfo = null ;
            managerEnum = null ;
            asstEnum = null ;
        }
    }

    /**
     * Worker that repeatedly takes the next user from the shared group, loads it and logs managers
     * in, then reports completion to the voice-mail and audit threads.
     */
    static final class ManagerLogInThread extends Thread {
        AutoResettingCondition  wakeCondition ;
        boolean         running ;
        boolean         suspended ;
        private final MAServiceImpl service ;

        public ManagerLogInThread(MAServiceImpl service, String threadName, ThreadGroup threadGroupName) {
            super(threadGroupName, threadName) ;
            this.service = service ;
            wakeCondition = new AutoResettingCondition() ;
            running = true ;
            suspended = false ;
            // Runs one step below the creating thread's priority: an inherited 5 becomes 4, while
            // an inherited MIN_PRIORITY of 1 would become 0 and is clamped back to 1.
            int curPriority = getPriority() ;
            curPriority--;
            if (curPriority < Thread.MIN_PRIORITY) curPriority = Thread.MIN_PRIORITY ;
            setPriority(curPriority) ;

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" thread priority = " + curPriority) ;
            
        }

        public String toString() {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run() 
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
             
            IPMAUserInfo userInfo;
            User         mgr;
            boolean      moreManagers = true ;
            // Ends when shutdown clears running, which is checked once per user, or when the
            // shared cursor returns null.
            while (running && moreManagers) {
                userInfo = mgrLogInThreadGroup.getNextUser();
             
                if (userInfo != null) {
                    try {
                        // Loads the full user record for this directory entry; assistants are
                        // loaded here too, but only managers go on to login.
                        mgr = MAData.getUserXMLDB(userInfo) ;

                        if (mgr == null)
                        {
                           trace.errorTrace(this+"run():Got user as null");
                           trace.errorTrace("Unable to getUser userID="
                                     + userInfo.getUserHandle().getUserId());
                           // Skips to the next user rather than ending the loop.
                           continue;
                        }
                        if(trace.serviceDebugTraceEnabled())    
                         trace.serviceDebugTrace(this+"Got user["+mgr.userID+"]");
                      
                        
                        // Phone login is only attempted for managers not already logged in.
                        if(mgr.isManager())
                        {
                            Manager mgrUser = (Manager)mgr;
                            if (!mgrUser.isLoggedIn())
                                mgrUser.phoneLogin();

                            // Insert into controlled list
                            if(mgrUser.hasDevice() && 
                               !(service.controlledDevices.contains(mgrUser.getDeviceName())))
                            {
                                // Only managers with a device are recorded, and each device name
                                // only once, building the list the audit thread later sends to the
                                // directory.
                                service.controlledDevices.addElement(mgrUser.getDeviceName());
                                if(trace.serviceDebugTraceEnabled())
                                    trace.serviceDebugTrace(this+"Adding to Controlled DeviceList["
                                            +mgrUser.getDeviceName()+"]");
                            }
                        }
                       
                       
                    } 
                    catch (LoginFailedException e) {
                       // A failed login or data error only logs and moves on to the next user, so
                       // one bad user does not stop the others.
                       trace.errorTrace(this + " run():LoginFailedException " + e.getMessage()) ; 
                       trace.errorTrace("Unable to login userID=" +
                                            userInfo.getUserHandle().getUserId());  
                    }
                    catch(MADataException e)
                    {
                      trace.errorTrace(this + "run():MADataException " + e.getMessage()) ; 
                      trace.errorTrace("Unable to getUser userID=" +
                                            userInfo.getUserHandle().getUserId());
                    }
                }   
                else
                    moreManagers = false ;
            }

            // Runs after the loop however it ended, including shutdown, so the countdown in each
            // waiting thread still reaches zero once every login thread exits.
            if(voiceMailThread != null) 
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this+"calling voicemail finishlogin");
                
                voiceMailThread.finishedLogin() ;
            }
            if(controlledDeviceAuditThread != null)
            {
                if(trace.serviceDebugTraceEnabled())
                   trace.serviceDebugTrace(this+"calling controlledDeviceAuditThread finishlogin");
                controlledDeviceAuditThread.finishedLogin() ;
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
        }

        /**
         * Stops the loop before its next user and waits for the thread to end; the join is skipped
         * when the thread shuts itself down, because joining oneself would never return.
         */
        void shutdown() {
            if (running) {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                // run never waits on wakeCondition; clearing running is what stops the loop.
                wakeCondition.set() ;
                
                if (!equals(currentThread())) {
                    if(trace.serviceDebugTraceEnabled())
                       trace.serviceDebugTrace(this +" waiting for exit") ;
                  
                    try {
                        join() ;
                    }
                    catch (InterruptedException e) {}
                }
            }
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }

    /**
     * One-shot thread that builds the user-ID-to-user-info table from the database and then
     * signals the caller-supplied condition.
     */
    static final class GetAllUserInfoDB extends Thread
    {
        Condition       inCondition ;
        boolean         running ;
        boolean         suspended ;
        private final MAServiceImpl service ;

        public GetAllUserInfoDB(MAServiceImpl service, String threadName, Condition inCondition)
        {
            this.service = service ;
            this.inCondition = null ;
            running = true ;
            suspended = false ;
            setName(threadName) ;
          
            this.inCondition = inCondition;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }
        public void run()
        {
         
           if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this +" starting up") ;

           trace.errorTrace(this + " starting up");
         
           // The table is only built when shutdown has not already cleared running by the time the
           // thread gets here.
           if (running)
           {
              if(trace.serviceDebugTraceEnabled()) 
                 trace.serviceDebugTrace(this + " Getiing User info from DB - Enter");
              MAData.createUserIDtoUserInfoDBHash();
           }
         
           if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this + " Getiing User info from DB - Setting Condition");
           // Set whether or not the table was built, so whoever waits on inCondition is always
           // released.
           inCondition.set();

           if(trace.serviceDebugTraceEnabled()) 
              trace.serviceDebugTrace(this + " Getiing User info from DB - Exit");
         
        }
        /**
         * There is no condition to wake here: clearing running only prevents the build if run has
         * not yet reached that check, and the join then waits for any build already in progress.
         */
        void shutdown()
        {
           if(running)
           {
               if(trace.serviceDebugTraceEnabled()) 
                   trace.serviceDebugTrace(this + " shutting down");
              
               running = false;
               
               if(!equals(currentThread()))
               {
                   if(trace.serviceDebugTraceEnabled()) 
                      trace.serviceDebugTrace(this + " waiting for exit");
                   try{
                      join();
                      }catch(InterruptedException e){}
               }
                
            }
          
            if(trace.serviceDebugTraceEnabled()) 
               trace.serviceDebugTrace(this + " finished shutting down");
            
        }
    }
    
   
    /**
     * Waits for all logins to finish, fills in voice-mail pilot numbers for every line, then waits
     * for the controlled-device audit before ending initialisation and raising the started alarm.
     */
    static final class VoiceMailThread extends Thread
    {
        Condition       wakeCondition ;
        Condition       controlledDeviceAuditCondition ;
        boolean         running ;
        boolean         suspended ;
        /**
         * Number of finishedLogin calls still expected before the thread proceeds.
         */
        int             numManagerLogInThreads = 0 ;
        private final MAServiceImpl service ;

        public VoiceMailThread(MAServiceImpl service, String threadName)
        {
            this.service = service ;
            wakeCondition = new Condition() ;
            controlledDeviceAuditCondition = new Condition() ;
            running = true ;
            suspended = false ;
            setName(threadName) ;

            // Three reports are awaited; if fewer arrive, only shutdown sets the condition.
            numManagerLogInThreads = 3 ; 

        }

        /**
         * Synchronized so concurrent login threads decrement without losing updates: the count
         * goes 3, 2, 1, 0 and the third call sets the condition; any extra call drives it negative
         * and sets it again.
         */
        public synchronized void finishedLogin() 
        {
            numManagerLogInThreads-- ;

            if (numManagerLogInThreads <= 0) wakeCondition.set() ;
        }

        /**
         * Called by the audit thread when it ends, whatever the audit outcome.
         */
        public synchronized void controlledDeviceAuditCompleted() {
            controlledDeviceAuditCondition.set() ;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run()
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
          
            // Released either by the third finishedLogin or by shutdown; after shutdown running is
            // false and the voice-mail work is skipped.
            wakeCondition.waitTrue() ;
            if (running)
            {
               
               if(trace.serviceDebugTraceEnabled())
                  trace.serviceDebugTrace(this+
                      " Getting Voice Mail Destination Pilot for all DNs - Enter");

                String[]      vmDN = null;
                

                // Every line DN known to the loaded user objects, copied into an array for a
                // single bulk lookup.
                Vector DNVector = MAData.createDNVector();
                if (DNVector!=null){
                   String[] DNArray = new String[DNVector.size()];
                   DNVector.copyInto(DNArray);
                   StringTokenizer st = null;
                   String dn=null, vm=null;
                   try{ 
                      // On failure vmDN stays null, and the else branch below logs the number of
                      // lines that got no pilot.
                      vmDN = MAData.getVoiceMailPilotForDN (DNArray);
                      }catch(MADataException me){
                          trace.errorTrace(this+" got exception while getting VoiceMailPilotForDN, returning:"+me.getMessage());
                       
                      }
                     
                          
                   if (vmDN!=null)
                   {
                       if(trace.serviceDebugTraceEnabled())
                           trace.serviceDebugTrace(this+" VoiceMailDNs- return array length="+vmDN.length);
                    
                      // Each entry is "DN|VoiceMailDN"
                      for(int i=0; i<vmDN.length; i++)
                      {     
                        // Each entry must be exactly "DN|VoiceMailDN": "1000|2000" sets DN 1000 to
                        // pilot 2000, while an entry with one or three tokens is skipped without a
                        // log.
                        st = new StringTokenizer(vmDN[i], "|");
                        if (st.countTokens()==2) 
                        {
                            dn = st.nextToken();
                            vm = st.nextToken();

                        try {
                             if(trace.serviceDebugTraceEnabled())
                              trace.serviceDebugTrace(this+"processVM:Set VoiceMail["+
                                         i+"] MAData.setVM DN["+
                                         dn+"]VoiceMailDN["+vm+"]");
                            // A failure for one DN is logged, and the loop continues with the next
                            // entry.
                            MAData.setVMDN (dn, vm);
                        }
                        catch(Exception ex){
                            trace.errorTrace(this+"processVM:Could not set VoiceMail. Line ["+
                                        dn+"] VoiceMail DN ["+vm+"]");
                           if(trace.serviceDebugTraceEnabled())
                              trace.serviceDebugTrace(ex);
                            }
                        } // if tokens
                      } // for  
                    // Applies the per-DN values stored by setVMDN to the user objects and then
                    // discards them; both calls only run when the bulk lookup returned an array.
                    MAData.PopulateUserObjectsVoiceMail();

                    MAData.clearVMData();
                   }  //null vmDN 
                   else
                   {
                       trace.errorTrace(this+"processVM:Could not get VoiceMail for"+
                               DNArray.length+"  lines");
                   }
                } // if DNVector !=null
                else
                {
                   trace.errorTrace(this+
                     "createDNVector failed to collect all the lines for all the user objects, Cant get voicemail");
                }
                
                // Blocks until the audit thread reports, which it does at the end of its run even
                // on failure or shutdown; this thread's own shutdown does not set this condition.
                controlledDeviceAuditCondition.waitTrue() ;
                // Init ends only after both the voice-mail load and the device audit are done.
                setInitInProgress(false);               
                if(trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(this+" Getting Voice Mail Destination Pilot for all DNs - Exit");
                }
            }
            // Sent whether or not the work ran, so it is raised even when shutdown released the
            // first wait.
            sendAlarm("IPMAStarted");
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
        }

        /**
         * Sets wakeCondition so a thread still waiting for logins can exit; a thread already past
         * that wait may still block on the audit condition, and join waits for that too.
         */
        void shutdown()
        {
            if(running)
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                wakeCondition.set();

                if (!equals(currentThread()))
                {
                    if(trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this +" waiting for exit") ;

                    try 
                    {
                        join()  ;
                    }
                    catch(InterruptedException e){}
                }
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }
   
    /**
     * Waits for all logins, then sends the collected controlled device list to the directory once
     * and releases the voice-mail thread.
     */
    static final class ControlledDeviceAuditThread extends Thread
    {
        Condition       wakeCondition ;
        boolean         running ;
        boolean         suspended ;
        int             numManagerLogInThreads = 0 ;
        private final MAServiceImpl service ;

        public ControlledDeviceAuditThread(MAServiceImpl service, String threadName)
        {
            this.service = service ;
            wakeCondition = new Condition() ;
            running = true ;
            suspended = false ;
            setName(threadName) ;

            // Same three-report countdown as in VoiceMailThread, fed by the same login threads.
            numManagerLogInThreads = 3 ; 

        }

        /**
         * Synchronized countdown; the third call sets wakeCondition.
         */
        public synchronized void finishedLogin() 
        {
            numManagerLogInThreads-- ;

            if (numManagerLogInThreads <= 0) wakeCondition.set() ;
        }

        public String toString()
        {
            return "[MAServiceImpl:" + getName() + "]" ;
        }

        public void run()
        {
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" starting up") ;

            trace.errorTrace(this + " starting up");
          
            wakeCondition.waitTrue() ;
            if (running)
            {
               if(trace.serviceDebugTraceEnabled()) {
                    trace.serviceDebugTrace(this +
                        "Controlled Device Audit - Enter");
                    trace.serviceDebugTrace("Controlled Devices:"+
                               service.controlledDevices);
               }
                
               // An empty list skips the directory call entirely, so nothing is sent when no
               // manager had a device.
               if(service.controlledDevices != null && 
                  service.controlledDevices.size() != 0)
               {
                   MAData_Interface  maDataInterface = MAData.getMADataInterface();
                   if(maDataInterface != null)
                   {
                       try
                       {    
                  
                           // The whole list is sent in one call under the fixed user
                           // "IPMASysUser"; a directory error is logged and not retried.
                           maDataInterface.UpdateControlledDeviceList("IPMASysUser",
                                                                  service.controlledDevices);
                       }
                       catch(MADirException e)
                       {
                            trace.errorTrace(this+
                                    " Error udpating controlled device list, got MADirException");   
                            if(trace.serviceDebugTraceEnabled())
                                trace.serviceDebugTrace(e);
                       }
                  
                   }
                   else
                   {
                        trace.errorTrace(this+
                             " Error udpating controlled device list");
                        
                   }
               }
               else
               {
                   if(trace.serviceDebugTraceEnabled())
                       trace.serviceDebugTrace(this+
                           "Controlled Device Audit - no devices to update");
                  
               }

               if(trace.serviceDebugTraceEnabled())
                   trace.serviceDebugTrace(this+
                       "Controlled Device Audit - Exit");
               
            }
            // Reached on every path, including shutdown and failed updates, so the voice-mail
            // thread's second wait is always released if that thread exists.
            if(voiceMailThread != null) voiceMailThread.controlledDeviceAuditCompleted() ;
            
            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" exiting") ;

            trace.errorTrace(this + " exiting");
          
        }

        /**
         * Same pattern as VoiceMailThread.shutdown: clear running, wake the wait, and join unless
         * called from this thread.
         */
        void shutdown()
        {
            if(running)
            {
                if(trace.serviceDebugTraceEnabled())
                    trace.serviceDebugTrace(this +" shutting down") ;

                running = false ;
                wakeCondition.set();

                if (!equals(currentThread()))
                {
                    if(trace.serviceDebugTraceEnabled())
                        trace.serviceDebugTrace(this +" waiting for exit") ;

                    try 
                    {
                        join()  ;
                    }
                    catch(InterruptedException e){}
                }
            }

            if(trace.serviceDebugTraceEnabled())
                trace.serviceDebugTrace(this +" finished shutting down") ;
           
        }
    }
   }
