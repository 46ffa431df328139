package com.cisco.ma.service;

import DirUser.UserHandle;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.DictReader;
import com.cisco.cti.client.ICCNDevice;

import java.util.Hashtable;

/**
 * User is the base class for all users of the MA service, such as managers
 * and assistants.
 */
public abstract class User extends CTIEndpoint {

  // canonical user ID
  String userID;

  // user handle
  UserHandle userHandle;

  // fullname - first/last
  String name;

  // this is the DN dialed to reach the manager
  String intercomDN;

  // The users language for dictionary mapping
  String language = "English United States";

  // the shortcut keys of the user
  String shortcutKeys;

  // whether the user is authenticated on the desktop
  boolean desktopAuthenticated = false;

  // whether the user is logged in
  boolean loggedIn = false;

  // Remember the connection pending timeout in case desktop login does not
  // follow phone login
  long connectPendingTimeout = 0;

  /**
   * Always holds a private copy of the caller's array; see setSignedKey.
   */
  byte[] signedKey;

  // used for loading language dependent message
  protected DictReader dictReader = null;

  /**
   * deviceType 0 means neither kind has been set. setDeviceType accepts any int, but only these
   * two values are recognized by hasDevice and hasDeviceProfile.
   */
  private static final int DEVICE = 1;
  private static final int DEVICE_PROFILE = 2;

  private int deviceType = 0;

  // key phone authenticated
  static final String strPhoneAuthenticated = "PhoneAuthenticated=";

  // key desktop authenticated
  static final String strDesktopAuthenticated = "DesktopAuthenticated=";

  // key secret key
  static final String strSecretKey = "SecretKey=";

  boolean phoneAuthenticated = false;

  /**
   * The dictionary reader is switched to phone dictionaries, which showThatKeyNotActiveMsg uses
   * for the phone display text.
   */
  public User(final String userID) {
    this.userID = userID;
    dictReader = new DictReader();
    dictReader.setPhoneDict(true);
  }

  /*
   * Method to get the userhandle
   */
  public UserHandle getUserHandle() {
    return this.userHandle;
  }

  public String toString() {
    return "[User:" + getUserID() + "]";
  }

  public synchronized void dump() {
    MAServiceImpl.trace.serviceDebugTrace("--- Begin User ---");
    MAServiceImpl.trace.serviceDebugTrace("UserID = " + getUserID());
    MAServiceImpl.trace.serviceDebugTrace("Name = " + getName());
    MAServiceImpl.trace.serviceDebugTrace("Device Name = " + getDeviceName());
    MAServiceImpl.trace.serviceDebugTrace("Intercom DN = " + getIntercomDN());
    MAServiceImpl.trace.serviceDebugTrace("desktopAuthenticatedStatus = " + getDesktopAuthenticated());
    MAServiceImpl.trace.serviceDebugTrace("Language = " + getLanguage());
    MAServiceImpl.trace.serviceDebugTrace("--- End Manager ---");
  }

  /**
   * Log a user into the phone.
   * @throws LoginFailedException
   * @throws InvalidUserStateException
   */

  abstract void phoneLogin() throws LoginFailedException, InvalidUserStateException;

  /**
   * Logout of a user into the phone.
   */
  abstract void phoneLogout();

  /**
   * Register a user as logged into the desktop.
   * @param secretKey
   * @throws MADBException
   */
  public synchronized void desktopLogin(final String secretKey) throws MADBException {
    // secretKey is not used here; only the desktop flag is set. Subclasses may override to use it.
    this.setDesktopAuthenticated(true);
  }

  public abstract void desktopLogin(final Connection connection);

  /**
   * Deregister a user as logged in on the desktop.
   */
  public synchronized void desktopLogout() {
    this.setDesktopAuthenticated(false);
  }

  /**
   * Obtain current user login status.
   * @return true if logged in
   */
  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  /**
   * Set the login status for a specific user.
   * @param loggedIn the new login status
   */
  public synchronized void setLoggedIn(final boolean loggedIn) {
    // Traces and writes only when the value actually changes, so repeated calls with the same
    // state are silent.
    if (this.loggedIn != loggedIn) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace(this + " set loggedIn=" + loggedIn);
      }
      this.loggedIn = loggedIn;
    }
  }

  /**
   * Gets the UserID.
   * @return The user's UserID
   */
  public String getUserID() {
    return this.userID;
  }

  /**
   * Returns the name of the User
   * @return String - the user's name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the user's configured intercom dn
   * @return String - the user intercom dn
   */
  public String getIntercomDN() {
    return this.intercomDN;
  }

  /**
   * Returns the desktop authenticate status of the user
   * @return boolean
   */
  public boolean getDesktopAuthenticated() {
    return this.desktopAuthenticated;
  }

  public void setDesktopAuthenticated(final boolean desktopAuthenticated) {
    this.desktopAuthenticated = desktopAuthenticated;
  }

  /**
   * Returns the phone authenticate status of the user
   * @return boolean
   */
  public synchronized boolean getphoneAuthenticated() {
    return phoneAuthenticated;
  }

  public synchronized void setphoneAuthenticated(final boolean PhoneAuthenticated) {
    this.phoneAuthenticated = PhoneAuthenticated;
  }

  /**
   * Returns the language of the User
   * @see MAServiceImpl localeMapper
   * @return String - the language name
   */

  public String getLanguage() {
    // Format 2 is the default. Every call writes an init trace line, including calls made from
    // dump and the message helpers.
    String retString = MAServiceImpl.localeMapper.format(language, 2);
    MAServiceImpl.initTracePrintln("language for: " + userID + " is : " + language + ":" + retString);
    return retString;

  }

  public String getLanguage(final int format) {
    String retString = MAServiceImpl.localeMapper.format(language, format);
    MAServiceImpl.initTracePrintln("language for: " + userID + " is : " + language + ":" + retString);
    return retString;
  }

  /**
   * Returns the signed key of the User
   * @return byte[] - the user's signed key
   */
  public synchronized byte[] getSignedKey() {
    return this.signedKey;
  }

  /**
   * Set signed key
   * @param key - the signed key
   */
  public synchronized void setSignedKey(final byte[] key) {
    // Stores a copy, so later changes to the caller's array do not alter the key; null clears it.
    if (key != null) {
      this.signedKey = new byte[key.length];
      System.arraycopy(key, 0, this.signedKey, 0, key.length);
    } else {
      this.signedKey = null;
    }
  }

  public String getShortcutKeys() {
    return shortcutKeys;
  }

  public void setShortcutKeys(final String shortcutKeys) {
    this.shortcutKeys = shortcutKeys;

    // The keys are stored first, so the new value is already in place when the assistant's change
    // event is sent.
    if (isAssistant()) {
      ((Assistant) this).sendShortcutKeyChangedEvent();
    }
  }

  /**
   * Checks to see if rhs is equal to this object by comparing UserIDs.
   * @param rhs
   * @return true if rhs userID == this userID
   */
  public boolean equals(final Object rhs) {
    if (rhs != null && rhs instanceof User) {
      User other = (User) rhs;
      // UserIDs are compared ignoring case, so "Bob" and "bob" are equal users.
      return this.getUserID().equalsIgnoreCase(other.getUserID());
    }
    return false;
  }

  public int hashCode() {
    // A null userID hashes to 1. Otherwise the hash ignores case, matching equals.
    if (getUserID() == null) {
      return 1;
    }
    int h = 0;
    for (char c : getUserID().toCharArray()) {
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
    }
    return h;
  }

  public boolean isAssistant() {
    return this instanceof Assistant;
  }

  public boolean isProxyLineAssistant() {
    return this instanceof ProxyLineAssistant;
  }

  public boolean isSharedLineAssistant() {
    return this instanceof SharedLineAssistant;
  }

  public boolean isManager() {
    return this instanceof Manager;
  }

  public boolean isProxyLineManager() {
    return this instanceof ProxyLineManager;
  }

  public boolean isSharedLineManager() {
    return this instanceof SharedLineManager;
  }

  public synchronized long getConnectPendingTimeout() {
    return connectPendingTimeout;
  }

  public synchronized void setConnectPendingTimeout(final long connectPendingTimeout) {
    this.connectPendingTimeout = connectPendingTimeout;
    if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
      MAServiceImpl.trace.serviceDebugTrace(this + " setting connectPendingTimeout=" + connectPendingTimeout);
    }
  }

  abstract void reconstruct(final String data) throws MAInconsistantDataException;

  abstract void setCTIOperationQueue(BlockingQueue blockingQueue);

  protected void showThatKeyNotActiveMsg(final ICCNDevice dev) {
    Hashtable dict = new Hashtable();
    try {
      String language;
      language = getLanguage(1);
      // If the mapper gives no language name, the service default is used instead.
      if (language == null) {
        language = MAData.getDefaultLanguage(1);
      }
      dict = dictReader.getDictionary(language);
    } catch (Exception e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace("No dictionary available for " + getLanguage(1) + " for Manager"
            + this);
        MAServiceImpl.trace.serviceDebugTrace(e);
      }
      // Without a dictionary, nothing is shown on the phone.
      return;
    }

    try {
      dev.DisplayString((String) dict.get("lblThatKeyNotActive"), 3);
    } catch (Exception e) {
      if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
        MAServiceImpl.trace.serviceDebugTrace(e);
      }
    }
  }

  public boolean getbooleanValueForString(final String cStr) throws MAInconsistantDataException {
    if (cStr != null) {
      // Only exact lowercase "t" and "f" are accepted. "T", "true", an empty string or null are
      // traced as errors and throw.
      if (cStr.compareTo("t") == 0) {
        return true;
      } else if (cStr.compareTo("f") == 0) {
        return false;
      }
    }
    MAServiceImpl.trace.errorTrace("getbooleanValueForString: Unexpected Value[" + cStr + "]");
    throw new MAInconsistantDataException("getbooleanValueForString: Unexpected Value[" + cStr + "]");
  }

  public int getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(final int deviceType) {
    this.deviceType = deviceType;
  }

  public void setDeviceTypeDevice() {
    deviceType = DEVICE;
  }

  public void setDeviceTypeDeviceProfile() {
    deviceType = DEVICE_PROFILE;
  }

  public boolean hasDevice() {
    return deviceType == DEVICE;
  }

  public boolean hasDeviceProfile() {
    return deviceType == DEVICE_PROFILE;
  }
}
