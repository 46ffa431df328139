package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.ICCNCall;
import com.cisco.ma.dirdata.AsstLineInfo;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.service.client.protocol.AssistantPrimaryDNAddedEvent;
import com.cisco.ma.service.client.protocol.AssistantProxyDNDeletedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This encapsulates a Assistant.
public  abstract class Assistant
   extends User {
  
	protected CallMap callMap = null;
	
	private Connection connection = null;
	
	// Used to queue CTI operations for this assistant.
    private BlockingQueue ctiOperationQueue;



	private boolean stpUpdt =  false;
	
	private boolean enableCallPlaneOverWrite = true;

	private boolean sortPlane = true;
	
    // this function is used to authenticate the users using a password
    private boolean authenticateWithPassword(String userName, String password) throws MADirException {
        String user = "[User:" + userName + "] ";
        boolean userAuthenticated = false; 
        
        try {
            if ( password == null || password.equals("")) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(user + "Password is null, failing authentication"); 
                }
                return userAuthenticated;
            }
            
            String encryptPassword = this.encrypt(password);
            
            MAData_Interface maDataInterface = (MAData_Interface) MAData.getMADataInterface();
            if ( maDataInterface != null ) {
                if (maDataInterface.AuthenticateUserWithPassword(userName, encryptPassword)) {
                	if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User authenticated with password");
                	}
                    userAuthenticated = true;
                    return userAuthenticated;
                } else {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User failed password authentication");
                    }
                    return userAuthenticated;
                }
            } else {
                MAServiceImpl.trace.errorTrace(user + "Error: MADataInterface is null"); 
                return false;
            }
            
        } catch ( MADirException mde ) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            throw mde;
        } catch (Exception e) {
            MAServiceImpl.trace.errorTrace(user + "Exception in user password authentication " + e);
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            return userAuthenticated;
        }
    }
    
    //this function is used to authenticate the users using a pin
    private boolean authenticateWithPin(String userName, String password) throws MADirException {
        String user = "[User:" + userName + "] ";
        boolean userAuthenticated = false;
        
        try {
            if ( password == null || password.equals("")) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.serviceDebugTrace(user + "Password is null, failing authentication"); 
                }
                return userAuthenticated;
            }
            
            String encryptPass = this.encrypt(password);
            
            MAData_Interface maDataInterface = (MAData_Interface) MAData.getMADataInterface();
            if ( maDataInterface != null ) {
                if (maDataInterface.AuthenticateUserWithPin(userName, encryptPass)) {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User authenticated with pin");
                    }
                    userAuthenticated = true;
                    return userAuthenticated;
                } else {
                    if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                        MAServiceImpl.trace.serviceDebugTrace(user + "User failed password authentication");
                    }
                    return userAuthenticated;
                }
            } else {
                MAServiceImpl.trace.errorTrace(user + "Error: MADataInterface is null");
                return false;
            }
            
        } catch ( MADirException mde ) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
            }
            throw mde;
        } catch (Exception e) {
            MAServiceImpl.trace.errorTrace(user + "Exception in user password authentication " + e);
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            return userAuthenticated;
        }
    }
	
	
    private String encrypt(String s) {
        String encKey = "<ENCRYPTION_KEY>";
        String encryptedString = "";
        byte[] sBytes = s.getBytes();
        byte[] kBytes = encKey.getBytes();
        int len = sBytes.length;
        int j = 0;
        try {
            int klength = kBytes.length;
            // perform an XOR operation on each byte
            for (int i = 0; i < len; i++) {
                j = i % klength;
                int ac = sBytes[i] ^ kBytes[j];
                int y = ac >> 4;
                int z = ac & 0x0f;
                encryptedString += Integer.toHexString(y);
                encryptedString += Integer.toHexString(z);
            }
        } catch (Throwable t) {
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(t);
            }
        }
        return  encryptedString;
     }
	

	

	// This encapsulates the information we track for an assistant line.
	public static class AsstLine
	   extends AsstLineInfo {

	   private final Assistant assistant;
       
	   public AsstLine(Assistant assistant, AsstLineInfo asstLineInfo) {
	      super(asstLineInfo.getLineNumber(), asstLineInfo.getMgrID(), asstLineInfo.getMgrLine());
        this.assistant = assistant;
        this.manager = null;
        this.voiceMailboxNumber = new String("");
	   }
        
      private Manager manager;
      public void setManager(Manager mgr) { manager = mgr; }
      public Manager getManager() {
        if (null == manager) {
          try {
             User user = MAData.getUser(getMgrID());
             if (user.isManager()) {
                 setManager((Manager)user);
             }
          }catch( MADataException mde) {
             MAServiceImpl.trace.errorTrace(this + " getManager() - MADataException exception getting " +
     			    "Manager["+getMgrID()+"] - "+mde.getMessage());
             if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(mde);
             }
          }catch( UserNotFoundException e) {
              MAServiceImpl.trace.errorTrace(this + " getManager() - UserNotFoundException exception getting " + 
				 "Manager["+getMgrID()+"] - "+e.getMessage());
              if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                 MAServiceImpl.trace.serviceDebugTrace(e);
              }
          }
          
        }
        return manager;
      }
	  
	  /**
	   * Voice Mailbox Number of an asst line
	   */
	  private String voiceMailboxNumber;
	  public void setVoiceMailboxNumber(String voiceMailboxNumber) {
		  if (voiceMailboxNumber != null) {
              
              this.voiceMailboxNumber = voiceMailboxNumber;
          } else {
              this.voiceMailboxNumber = new String("");
          }
	  }
	  
	  public String getVoiceMailboxNumber() {
		  return this.voiceMailboxNumber;
	  }
   }
	
   // Assistant can have multiple lines to support one or many managers so keep a
   // hashtable of the assistant lines.
   public class AssistantLines {

       private Vector asstLines;
 
       // Maps asst line DN to AsstLine object
       private Hashtable asstLineNumberToAsstLine = new Hashtable();
       // Maps mgr line DN to AsstLine object
       private Hashtable mgrLineNumberToAsstLine = new Hashtable();

       public AssistantLines ( Vector asstLineInfos ) {         
         if (asstLineInfos != null) {
            asstLines = new Vector(asstLineInfos.size());
            asstLineNumberToAsstLine.clear();
            mgrLineNumberToAsstLine.clear();
            Enumeration asstLinesEnum = asstLineInfos.elements();
            while (asstLinesEnum.hasMoreElements()) {
               AsstLineInfo asstLineInfo = (AsstLineInfo)asstLinesEnum.nextElement();
               AsstLine asstLine = new AsstLine(Assistant.this, asstLineInfo);
               asstLines.addElement(asstLine);
               asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
               mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
            }
         } else {
            asstLines = new Vector();
            asstLineNumberToAsstLine.clear();
            mgrLineNumberToAsstLine.clear();
         }
       }

       public synchronized Vector getAsstLineInfo() { 
         return (Vector) asstLines.clone();
        }

       public synchronized boolean isAsstLine(String lineName) {
           return asstLineNumberToAsstLine.containsKey(lineName);
       }

       public synchronized AsstLine getAsstLineForAsstLineNumber(String asstLineNumber) {
           return (AsstLine)asstLineNumberToAsstLine.get(asstLineNumber);
       }

       public synchronized AsstLine getAsstLineForMgrLineNumber(String mgrLineNumber) {
           return (AsstLine)mgrLineNumberToAsstLine.get(mgrLineNumber);
       }

       public synchronized String[] getAsstLineNumbers() {
         String[] lineNumber = new String[asstLines.size()];
         Enumeration enumeration = asstLines.elements();
         int i =0;
         while (enumeration.hasMoreElements()) {
           AsstLine asstLine = (AsstLine)enumeration.nextElement();
           lineNumber[i] = asstLine.getLineNumber();
           i++;
         }
         return lineNumber;
       }

       public synchronized Vector getManagers() {
           Vector managers = new Vector(asstLines.size());

           Enumeration enumeration = asstLines.elements();
           while (enumeration.hasMoreElements()) {
               AsstLine asstLine = (AsstLine)enumeration.nextElement();
               if ( !managers.contains(asstLine.getManager()) ) {
                   managers.addElement(asstLine.getManager());
               }
           }
           return managers;
       }

       public synchronized boolean hasLineForManager(Manager manager) {
           boolean hasManager = false;

           Enumeration enumeration = asstLines.elements();
           while ( enumeration.hasMoreElements() && !hasManager ) {
               AsstLine asstLine = (AsstLine)enumeration.nextElement();
               if ( manager.getUserID().equalsIgnoreCase(asstLine.getMgrID()) ) {
                   hasManager =  true;
               }
           }

           return hasManager;
       }

       public synchronized void addAsstLine( AsstLineInfo asstLineInfo){
           AsstLine asstLine = new AsstLine(Assistant.this, asstLineInfo);
           asstLines.addElement(asstLine);
           asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
           mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
       }

       public synchronized void removeAsstLine(AsstLine asstLine) {
         // remove line/manager mappings for this asst line
         asstLineNumberToAsstLine.remove(asstLine.getLineNumber());
         mgrLineNumberToAsstLine.remove(asstLine.getMgrLine());
         // remove line from asst lines
         asstLines.removeElement(asstLine);
         asstLine.setManager(null);
       }

       public synchronized void removeManager(Manager manager) {
           Vector newAsstLines = new Vector(asstLines.size());

           Enumeration asstLinesEnum = asstLines.elements();
           while ( asstLinesEnum.hasMoreElements() ) {
               AsstLine asstLine = (AsstLine)asstLinesEnum.nextElement();
               if ( manager.getUserID().equalsIgnoreCase(asstLine.getMgrID()) ) {
                   if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                       MAServiceImpl.trace.serviceDebugTrace(this + " removeManager() - changing line=" + asstLine.getLineNumber() + " from assistant line for " + manager + " to a primary line");
                   } 
                   asstLine.setManager(null);
                   if ( connection != null ) {
                       connection.sendMessage(new AssistantProxyDNDeletedEvent(asstLine.getLineNumber(),
                          getDeviceName()));
                       connection.sendMessage(new AssistantPrimaryDNAddedEvent(asstLine.getLineNumber(),
                          getDeviceName()));
                   }
               } else {
                   newAsstLines.addElement(asstLine);
               }
           }

           asstLines = newAsstLines;

           // rebuild line/number mappings
           asstLineNumberToAsstLine.clear();
           mgrLineNumberToAsstLine.clear();
           asstLinesEnum = newAsstLines.elements();
           while ( asstLinesEnum.hasMoreElements() ) {
               AsstLine asstLine = (AsstLine)asstLinesEnum.nextElement();
               asstLineNumberToAsstLine.put(asstLine.getLineNumber(), asstLine);
               mgrLineNumberToAsstLine.put(asstLine.getMgrLine(), asstLine);
           }
       }
    }
	
    // Check the call map to decide whether the phone display needs an update
    public boolean isDisplayUpdateRequired() {
    	if ( callMap.callHash.isEmpty() ) {
    		MAServiceImpl.trace.serviceDebugTrace(this+ " Call Map is empty, update phone display");
    		return true;
    	}
    	for (Enumeration keys = callMap.calls(); keys.hasMoreElements();) {
				ICCNCall iccnCall = (ICCNCall) keys.nextElement();
				int call_state = iccnCall.getState();
 				if ((call_state == 8) || (call_state == 17)
 						|| (call_state == 7)
						|| (call_state == 5)
						|| (call_state == 4)
						|| (call_state == 9)
						|| (call_state == 10)
						|| (call_state == 11)
						|| (call_state == 12)
						|| (call_state == 13)
						|| (call_state == 0)) {
					MAServiceImpl.trace.serviceDebugTrace(this+ "Display update is not required as Call Map is not empty and asst is on CallPlane");
					return false;
				}
		}
		MAServiceImpl.trace.serviceDebugTrace(this+ "Display update is required");
		return  true;
    }		
		
    
    public void updatePhoneDisplay() {
        if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
            MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant");
        }
        if (!this.getphoneAuthenticated()) {
        	MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant, no phoneUpdt is required, phone is not Authenticated");
        	return;
        }
    	if (stpUpdt) {
    		MAServiceImpl.trace.serviceDebugTrace(this+" updatePhoneDisplay():Assistant, no phoneUpdt is required as stpUpdt is active");
    		return;
    	}
    	if(!enableCallPlaneOverWrite){
    		if (!isDisplayUpdateRequired()) {
        		MAServiceImpl.trace.serviceDebugTrace(this+" DisplayUpdate is not Required, enableCallPlaneOverwrite is Disable and asst is on a call plane ");
    			return;
    		}
    	}

        
         ProxyLinePhoneDisplayBuilder phoneDisplayBuilder = new ProxyLinePhoneDisplayBuilder();
		 
        if(isLoggedIn()){
            try {
            	// building the XML/skinny string for the assistant phone
				String phoneStatusObject = phoneDisplayBuilder.executeAssistantObject(this.getUserID());
				
                  // sending XML/skinny string to update only Assistant phone 
                  SendDeviceDataObject(ctiOperationQueue,phoneStatusObject);
				
            }catch (Exception e) {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                    MAServiceImpl.trace.errorTrace(this + 
                          " updatePhoneDisplay() - Exception in sending deviceDataPassThrough XML/skinny message to a Asst phone: "
                          + e.getMessage());
                    MAServiceImpl.trace.serviceDebugTrace(e);
                }
            }
            
        }        

    }

    public synchronized boolean isUpdtStopped(){
        return stpUpdt;
    }
    
    public synchronized void setStpUpdt(boolean updtstatus){
    	stpUpdt = updtstatus;
    }
    
    public synchronized boolean isSortRequired() {
        return sortPlane;
    }
    
    public synchronized void setSortRequired(boolean sort)throws MADataException {
        if (sortPlane != sort) {
            MAData.UpdateUserSmartSortEnabledOn(getUserID(), sort);
            sortPlane = sort;
            
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this+" setSortRequired() - sort=" + sortPlane);
            }
        }
    }
    
    public synchronized boolean callPlaneOverWrite() {
        return enableCallPlaneOverWrite;
    }
    
    public synchronized void setCallPlaneOverWrite(boolean callPlane)throws MADataException {
        if (enableCallPlaneOverWrite != callPlane) {
            MAData.UpdateUserCallPlaneOverwriteOn(getUserID(), callPlane);
            enableCallPlaneOverWrite = callPlane;
            
            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() ) {
                MAServiceImpl.trace.serviceDebugTrace(this+" setCallPlaneOverWrite() - callPlaneOverWrite=" + enableCallPlaneOverWrite);
            }
        }
    }
	

}
