/*
 * Keeps process-wide registries of User objects keyed three ways (by line number, by device name
 * and by user ID) plus a separate table of devices whose open failed, each mapped to its
 * CTIEndpoint. All state sits in static Hashtables built once in the static initializer, so every
 * caller shares the same maps. addUser fills all three user maps together, while addLine,
 * removeLine and removeDevice touch single maps. removeUser reaches the user ID key through the
 * User stored under the line. dump walks deviceHash values to trace each device and its opened
 * lines.
 */
package com.cisco.ma.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ServiceMap 
{
  /**
   * Line number to User; one User can sit under several line numbers when addLine is used.
   */
  protected static Hashtable lineHash;
  protected static Hashtable deviceHash;
  protected static Hashtable userHash;
  /**
   * Device name to CTIEndpoint for devices recorded through addFailedDevice; kept apart from
   * deviceHash and emptied along with the user maps by removeAllUsers.
   */
  protected static Hashtable deviceOpenFailedHash;
    
  static
  {
    lineHash = new Hashtable();
    deviceHash = new Hashtable();
    userHash = new Hashtable();
    deviceOpenFailedHash = new Hashtable();
  }
  /**
   * Registers the same User under all three keys, replacing any earlier entry for a key.
   * userObject must be non-null, since getUserID is called on it and Hashtable rejects null
   * values.
   */
  public static synchronized void addUser(String lineNumber, String deviceName, User userObject) 
  {
  		lineHash.put(lineNumber, userObject);
  	
    deviceHash.put(deviceName, userObject);    
    userHash.put(userObject.getUserID(), userObject);    
  }
  
  public static synchronized void removeUser(String lineNumber, String deviceName) 
  {

  	// The lookup must come before lineHash.remove, because the user ID key is only reachable
  	// through the User stored under this line; with no user on the line, userHash is left as is.
  	User tempUser = getUserByLine(lineNumber);  	
  	if(tempUser != null)
  	{
  		userHash.remove(tempUser.getUserID());
  	}
  	deviceHash.remove(deviceName);
    lineHash.remove(lineNumber);  
  }
  
  /**
   * Adds a further line for a user without touching deviceHash, so the device entry made by
   * addUser stays.
   */
  public static void addLine(String lineNumber, User userObject)
  {
  	lineHash.put(lineNumber, userObject);
  	userHash.put(userObject.getUserID(), userObject);
  }
  
  public static User getUserByLine(String lineNumber) 
  {
    return (User)lineHash.get(lineNumber);
  }
  
  public static User getUserByDevice(String deviceName) 
  {
    return (User)deviceHash.get(deviceName);
  }
    
    
  public static User getUserByUserID(String userID) 
  {
    return (User)userHash.get(userID);
  }

  /**
   * Drops only the line mapping; the user is still found by device and by ID.
   */
  public static void removeLine(String lineNumber)
  {
  	lineHash.remove(lineNumber);
  }
  
  public static void removeDevice(String deviceName)
  {
  	deviceHash.remove(deviceName);
  }



  
  public static synchronized void removeAllUsers() 
  {
	    lineHash.clear();    
	    deviceHash.clear();
	    userHash.clear();
	    deviceOpenFailedHash.clear();
  }
     
  /**
   * Yields the device names currently in deviceHash, that is those registered by addUser and not
   * yet removed.
   */
  public static Enumeration getOpenedDevices()
  {
    return deviceHash.keys();
  }

  public static synchronized void addFailedDevice(String deviceName, CTIEndpoint ctiEndpoint) {
	  deviceOpenFailedHash.put(deviceName, ctiEndpoint);
  }

  public static void removeFailedDevice(String deviceName) {
	  deviceOpenFailedHash.remove(deviceName);
  }

  public static Enumeration getFailedDevices()
  {
    return deviceOpenFailedHash.keys();
  }
  
  public static CTIEndpoint getEndpointByFailedDevice(String deviceName) 
  {
    return (CTIEndpoint) deviceOpenFailedHash.get(deviceName);
  }
  
  
  
  /**
   * Traces each registered device followed by its opened lines, tab-indented, between two marker
   * rows; users added only through addLine are not listed because only deviceHash is walked.
   */
  public static void dump()
  {
	  MAServiceImpl.initTracePrintln(" ****************");
	  Enumeration e = deviceHash.elements();
	  while (e.hasMoreElements()) {
		  User user = (User) e.nextElement();
		  MAServiceImpl.initTracePrintln(" DeviceName " + user.getDeviceName());
		  Vector v = user.getOpenedLines();
		  Enumeration e1 = v.elements();
		  while(e1.hasMoreElements()) {
			  MAServiceImpl.initTracePrintln("\t" + e1.nextElement()); 
		  }
	  }
	  
	  MAServiceImpl.initTracePrintln(" ****************");
		  	  
  }
	
  }
