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

public class MAServiceImpl extends HttpServlet implements
        AlarmConstants, PerfConstants {

    public static TraceModuleImpl trace;

    private DictReader phoneDictReader = new DictReader();

    /**
     * 
     * @param request
     * @param response
     * @param message
     * Use this for the initial page when an assistant logs into their phone.
     */
    public void phoneAsstLogin(HttpServletRequest request, HttpServletResponse response, String message)
            throws ServletException, IOException {
        RequestDispatcher rd = null;
      String locale = request.getParameter("locale");
      if (!isSupportedLanguage(locale))
        locale = MAData.getDefaultLanguage(1);
      Hashtable dict = new Hashtable();

      try {
          dict = phoneDictReader.getDictionary(locale);
      } catch (Exception e) {
          if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
          trace.serviceDebugTrace("phoneAsstLogin: error getting dictionary:"+e.getMessage());
          return;
      }
      
      String deviceName = request.getParameter("Name");
      if (deviceName == null) {
        String userId = request.getParameter("uid");
        if (userId != null) {
            try {
                Assistant asst = (Assistant)MAData.getUser(userId);
                deviceName = asst.getDeviceName();
                request.setAttribute("Name",deviceName);
            }
            catch (Exception e) {}   
        }
      }
      request.setAttribute("message", message);
      request.setAttribute("dict", dict);
      rd  = request.getRequestDispatcher("/phone/asstLogin.jsp");
      if (rd == null) {
          trace.serviceDebugTrace("phoneAsstLogin: rd is null");
      } else {
          rd.forward(request, response);
      }
      trace.serviceDebugTrace(this+" phoneAsstLogin ");
    }

    public void doAsstLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String uid  = null;
        String pin  = null;
        
        String deviceName = request.getParameter("Name");
        
        try {
          uid = new String(request.getParameter("uid"));
          pin = new String(request.getParameter("pin"));
          Assistant asst = null;
          
          if (uid == null || pin == null) {
              this.phoneAsstLogin(request, response,"lblAsstloginPrompt");
              return;
          }
          
          // Check if user exists
          try {
              asst = (Assistant)MAData.getUser(uid);
          }
          catch (Exception e) {
              trace.serviceDebugTrace("User Not found or created yet"+ e.getMessage());
              this.phoneAsstLogin(request, response, "lblAsstloginPrompt");
              return;
          }
          
          if ( deviceName != null && asst != null && !deviceName.equalsIgnoreCase(asst.getDeviceName()) ) {
              trace.serviceDebugTrace("Device Name mismatch, deviceName "+deviceName+" asst:deviceName "+ asst.getDeviceName());
              this.phoneAsstLogin(request, response,"badLoginOrPinError");
              return;
          }
          
          trace.serviceDebugTrace("doAsstLogin uid="+uid );
          
          //Verify the assistant's phone credentials
          if (asst == null || !asst.handleAsstphoneAuthenticateRequest(uid, pin))  {
              trace.serviceDebugTrace("doAsstLogin, authentication failed..");
              this.phoneAsstLogin(request, response,"badLoginOrPinError");
          } else {
              this.doPhoneDisplayUpdate(request, response,false);
          }
          
        }catch(Exception e) {
          trace.serviceDebugTrace("doAsstLogin: Caught Exception");
          this.phoneAsstLogin(request, response, "lblAsstloginPrompt");
          return;
        }
        trace.serviceDebugTrace(this+" doAsstLogin ");
      }

    public void handleAction(HttpServletRequest request, HttpServletResponse response) {
       trace.serviceDebugTrace(this+"handleAction...");
       String act       = null;
       String asstId    = null;
       String mgrId     = null;
       
       try {
         act = request.getParameter("action");
         asstId = request.getParameter("uid");
         mgrId = request.getParameter("mid");
         Assistant asst = null;
         boolean message = false;
         if(asstId != null) {
           asst = (Assistant) MAData.getUser(asstId);
         }
         
         if (act == null) {
             doPhoneAsstMgrMenu(request, response,"");
         } else if (act.equalsIgnoreCase("Answer")) {
                 try {
                     String callId = request.getParameter("callId");
                     if ((asst == null) || (callId == null) )
                         message = true;
                     else
                         asst.handleCallAnswer(callId,mgrId);            
                 } catch(Exception e) {
                     trace.serviceDebugTrace(this + " Exception in CallAnswer of handleAction...");
                     message = true;
                 }
                 this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("Select")) {
             doPhoneAsstMgrMenu(request, response,"");
         } else if (act.equalsIgnoreCase("ImmDiv")) {
             String callId = request.getParameter("callId");
             if ((asst == null) || (callId == null) )
                 message = true;
             else
                 asst.handleCallDivertRequest(callId,mgrId);            
             this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("GoOffLine")) {
           if(asst != null && !asst.callMap.callHash.isEmpty())
           {    
             trace.serviceDebugTrace(this+"Assistant has active calls, please confirm GoOffLine");
             this.confirmGoOffLine(request, response,asst);
             return;
           }
           if(asst != null && asst.getIsAvailable()) {
               asst.handleSetAssistantAvailableStatusRequest(asstId,false);
           } else if(asst != null) {
               asst.handleSetAssistantAvailableStatusRequest(asstId,true);
           }
           this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("ConfirmGoOffLine")) {
             if(asst != null && asst.getIsAvailable()) {
                 asst.handleSetAssistantAvailableStatusRequest(asstId,false);
             } else if(asst != null) {
                 asst.handleSetAssistantAvailableStatusRequest(asstId,true);
             }
             this.doPhoneDisplayUpdate(request, response,message);
         } else if (act.equalsIgnoreCase("LogOut")) {
             if(asst != null) {
                 asst.phoneLogout(); 
             }
             this.phoneAsstLogin(request, response,"lblAsstloginPrompt");            
         } else if (act.equalsIgnoreCase("TransVm")) {
           String callId = request.getParameter("callId");
           try{
             
             if((asst == null) || (callId == null))
               message = true;
             else
               asst.handleTransferToVoiceMail(mgrId,callId);
           }catch(Exception ex){
             message = true;
           }
           this.doPhoneDisplayUpdate(request, response,message);   
         } else if (act.equalsIgnoreCase("InterCom")) {
             try{
                 asst.handleInterComCallRequest(mgrId);            
             } catch(Exception e) {
             }
             this.doPhoneDisplayUpdate(request, response,message);
         }
         else if (act.equalsIgnoreCase("AsstSett")) {
             doAsstSett(request, response,"");
         } 
         else if (act.equalsIgnoreCase("StpUpdt")) {
             if (asst != null) {
               if(asst.isUpdtStopped())
                   asst.setStpUpdt(false);
               else
                   asst.setStpUpdt(true);
             }
               
             doAsstSett(request, response,"");
         }
       } catch(Exception e) {}
       trace.serviceDebugTrace(this+" handleAction..");
    }
    
    protected void confirmGoOffLine(HttpServletRequest request, HttpServletResponse res, Assistant asst)
         throws ServletException, IOException{
        PrintWriter out = res.getWriter();
        RequestDispatcher rd = null;
        
        if (asst != null) {
            String locale = asst.getLanguage(1);
            if (!isSupportedLanguage(locale))
                locale = MAData.getDefaultLanguage(1);

            //get dictionary
            Hashtable dict = new Hashtable();
            try {
                dict = phoneDictReader.getDictionary(locale);
            } catch (Exception e) {
                trace.errorTrace("doPhoneMgrMenu: error getting dictionary:"+e.getMessage());
                if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
            }
            request.setAttribute("dict", dict);
            request.setAttribute("assistant",asst);
        }
        rd  = request.getRequestDispatcher("/phone/goOffLineConfirm.jsp");
        if (rd == null) {
            trace.errorTrace("confirmGoOffLine: rd is null");
        } else {
            rd.forward(request, res);
        }   
    }

    public void doPhoneDisplayUpdate(HttpServletRequest request, HttpServletResponse response, boolean message)
            throws ServletException, IOException {
        PrintWriter out = response.getWriter();
        RequestDispatcher rd = null;
        
    trace.serviceDebugTrace(this+"doPhoneDisplayUpdate");
    try {    
        String uid = request.getParameter("uid");
        if (uid == null) {
          uid = (String )request.getAttribute("uid");
        }
              
        Assistant asst = (Assistant) MAData.getUser(uid);
        String locale = asst.getLanguage(1);
        if (!isSupportedLanguage(locale))
          locale = MAData.getDefaultLanguage(1);
      
        //get dictionary
        Hashtable dict = new Hashtable();
        try {
          dict = phoneDictReader.getDictionary(locale);
        } catch (Exception e) {
            trace.errorTrace("doPhoneMgrMenu: error getting dictionary:"+e.getMessage());
            if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
        }
        
        request.setAttribute("dict", dict);
        request.setAttribute("locale", locale);
        request.setAttribute("assistant", asst);
        
        ProxyLinePhoneDisplayBuilder p = new ProxyLinePhoneDisplayBuilder();
        String res = "";
        if(asst.isAvailable) {
          try {
            if(message) {
                String primaryServerIP = MAData.getLocalMAServerIP();         
                response.setHeader("Refresh","10; URL=http://"+primaryServerIP+"/ma/servlet/MAService?cmd=doPhoneDisplayUpdate"+"&uid="+uid);
            } 
            
              res = p.createMgrStatusPage(asst , message, dict);
          } catch (Exception e) { 
          trace.serviceDebugTrace("Exception in doPhoneDisplayUpdate ");  
          }
        }
        else
        {
        try {
            res = p.createOffLinePage(asst);
        }
        catch (Exception e) {
          trace.serviceDebugTrace("Exception while creating a Off Line page for an assistant");  
        }
      }
        try {
            out.println(res);
            out.flush();
            out.close();
        } catch(Exception ex) {
            trace.serviceDebugTrace(this+" problem in writing back... doPhoneDisplayUpdate ");
        }
        // Prevent caching of this page.
         response.setDateHeader("Expires", -1);
        trace.serviceDebugTrace(this+" doPhoneDisplayUpdate ");
      }
      catch( Exception e )
      {
        trace.serviceDebugTrace(this +" caught exception in doPhoneDisplayUpdate "+e.toString());
        e.printStackTrace();
      }
    }

    /**
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     * This is part of the user interface for the phone clients. The phone client
     * posts a message here after a select in the manager menu of the assistant.
     */
    public void doPhoneAsstMgrMenuSelect(HttpServletRequest request, HttpServletResponse response)    
            throws ServletException, IOException {
      PrintWriter out = response.getWriter();
      RequestDispatcher rd = null;
      String mgrId = request.getParameter("mid");
      String uid = request.getParameter("uid");
      Manager mgr = null;
      Hashtable defaultdict = new Hashtable();
      
      try {

        String locale = MAData.getDefaultLanguage(1);

        defaultdict = phoneDictReader.getDictionary(locale);
        
        mgr = (Manager)MAData.getUser(mgrId);
        if (mgr != null) {
            locale = mgr.getLanguage(1);
            if (!isSupportedLanguage(locale))
                locale = MAData.getDefaultLanguage(1);
        
            try {
              defaultdict = phoneDictReader.getDictionary(locale);
            } catch (Exception e) {
                out.println("Unable to open dictionary: "+e.getMessage());
                trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
                if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
            }
        }
        
      } catch(MADataException mde) {
          trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+mde.getMessage());
          this.doPhoneErrorPage(request,response, (String)defaultdict.get("lblSysFailureError"));
          return;         
      } catch(UserNotFoundException e) {
          trace.errorTrace("doPhoneMgrMenuSelect:UserNotFoundException "+e.getMessage());
          this.doPhoneErrorPage(request,response, (String)defaultdict.get("lblWrongDeviceError"));
          return;
      } catch (Exception e) {
          out.println("Unable to open dictionary: "+e.getMessage());
          trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
          if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
      }
      
      String select = request.getParameter("select");

      String status = "";
      if ("filterOn".equalsIgnoreCase(select)) {
          boolean current = false;
          current = mgr.getFilterOn();
      try {
            mgr.setFilterOn(!current);
        mgr.updatePhoneDisplay();
        if (current) {
              status = (String)defaultdict.get("statusFilterOff");
        } else {
              status = (String)defaultdict.get("statusFilterOn");
          }
      } catch (MADataException dbe) {
        trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
      }
      } else if("filterMode".equalsIgnoreCase(select)) {
          int current;
          current = mgr.getFilterType();
          try {
              // 1 is the inclusive filter type, 2 the exclusive one
              if (current == 1) {
                  mgr.setFilterType(2);
                  status = (String)defaultdict.get("statusFilterEx");
              } else {
            mgr.setFilterType(1);
                 status = (String)defaultdict.get("statusFilterIn");
          }
        } catch (MADataException dbe) {
        trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
      }
    } else if ("DND".equalsIgnoreCase(select)) {
      boolean current = mgr.getDndOn();
          try {
              mgr.setDndOn(!current);
        mgr.updatePhoneDisplay();
              if (current) {
                  status = (String)defaultdict.get("lblDNDMessageOff");
          } else {
                  status = (String)defaultdict.get("lblDNDMessageOn");
      }
    } catch (Exception dbe) {
              trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
            }
    } else if ("DivAll".equalsIgnoreCase(select)) {
        boolean current = mgr.getSacOn();
          try {
              mgr.setSacOn(!current);
        mgr.updatePhoneDisplay();
              if (current) {
                  status = (String)defaultdict.get("lblDivertCallsOff");
          } else {
                  status = (String)defaultdict.get("lblDivertCallsOn");
        }
    } catch (Exception dbe) {
              trace.errorTrace("doPhoneMgrMenuSelect:MADataException "+dbe.getMessage());
        status = (String)defaultdict.get("lblErrorPrompt");
            }
      } else if ("SetDivTarget".equalsIgnoreCase(select)) {	
	      
		      request.setAttribute("dict",defaultdict);
		      request.setAttribute("mgr" , mgr); 
		      request.setAttribute("uid" , uid); 
		      rd  = request.getRequestDispatcher("/phone/setMgrDivertTarget.jsp");
		      if (rd == null) {
		        out.println((String)defaultdict.get("lblRDIsNull") + ": "+request.getRequestURI());
		          trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
		      } else {
		          rd.forward(request, response);
		      }	
		      return;	     
      } else {
          this.doPhoneErrorPage(request, response, 
                (String)defaultdict.get("lblNoMenuChoice"));
        }

      this.doPhoneAsstMgrMenu(request, response, status);
    }
    
    /**
     * Handles a select posted from the assistant settings menu of the phone.
     * @throws IOException
     * @throws ServletException
     */
    public void doPhoneAssistantMenuSelect(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
    	
    	PrintWriter out = response.getWriter();
        RequestDispatcher rd = null; 
       	Hashtable defaultdict = new Hashtable();
       	String asstId = request.getParameter("uid");
       	Assistant asst = null;
        
        try {
        	String locale = MAData.getDefaultLanguage(1);
        	defaultdict = phoneDictReader.getDictionary(locale);
        	
        	asst = (Assistant)MAData.getUser(asstId);
        	if (asst != null) {
        		locale = asst.getLanguage(1);
                if (!isSupportedLanguage(locale))
                    locale = MAData.getDefaultLanguage(1);
        
                try {
                  defaultdict = phoneDictReader.getDictionary(locale);
                } catch (Exception e) {
                    out.println("Unable to open dictionary: "+e.getMessage());
                    trace.errorTrace("doPhoneMgrMenuSelect(): error getting default dictionary:"+e.getMessage());
                    if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
                }
        	}
        }
        catch(MADataException mde) {
        	 trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+mde.getMessage());
        	 this.doPhoneErrorPage(request, response, 
        	           (String)defaultdict.get("lblSysFailureError"));         
        }
        catch(UserNotFoundException e) {
        	 trace.errorTrace("doPhoneAssistantMenuSelect:UserNotFoundException "+e.getMessage());
        	 this.doPhoneErrorPage(request, response, 
        			 (String)defaultdict.get("lblWrongDeviceError"));
        }catch (Exception e) {
            out.println("Unable to open dictionary: "+e.getMessage());
            trace.errorTrace("doPhoneAssistantMenuSelect(): error getting default dictionary:"+e.getMessage());
            if( trace.serviceDebugTraceEnabled() ) trace.serviceDebugTrace(e); 
        }
        
        String select = request.getParameter("select");

        String status = "";
        
        if("CallPlaneOverWrite".equalsIgnoreCase(select)) {
           try {
        	   
        	   if(asst != null) {
        	      if(asst.callPlaneOverWrite())
        	      {
        	         asst.setCallPlaneOverWrite(false);
        	         status = "Call Plane OverWrite is Disable";
        	      } else {
        	    	  asst.setCallPlaneOverWrite(true);
        	    	  status = "Call Plane OverWrite is Enable";
        	      }
        	    }
           } catch (MADataException dbe) {
              trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+dbe.getMessage());
              status = (String)defaultdict.get("lblErrorPrompt");
           } 
        } else if("SmartSorting".equalsIgnoreCase(select)){
           try {
        	   if(asst != null) {
        	     if(asst.isSortRequired())
        	     {
        	       asst.setSortRequired(false);
        	       status = "SmartSort is Disable";
        	     } else {
        	        asst.setSortRequired(true);
        	        status = "SmartSort is Enable";
        	     }
        	   }
           } catch (MADataException dbe) {
               trace.errorTrace("doPhoneAssistantMenuSelect:MADataException "+dbe.getMessage());
                status = (String)defaultdict.get("lblErrorPrompt");
           }
        }
        else if ("setDivertTarget".equalsIgnoreCase(select)) {
        	
        	  request.setAttribute("uid",asst.getUserID()); 
		      request.setAttribute("dict",defaultdict);
		      rd  = request.getRequestDispatcher("/phone/setAsstDivertTarget.jsp");
		      if (rd == null) {
		        out.println((String)defaultdict.get("lblRDIsNull") + ": "+request.getRequestURI());
		          trace.errorTrace("doPhoneAsstMgrMenuSelect: rd is null");
		      } else {
		          rd.forward(request, response);
		      }	
		      return;	     
		}
        else {
        	this.doPhoneErrorPage(request, response, 
                    (String)defaultdict.get("lblNoMenuChoice"));  
        	return;
        }
        
        this.doAsstSett(request, response, status);
    }
}
