/*
 * Holds LDAP connection and search settings, starting from hard-coded defaults and overriding them
 * from the LDAPConfig.ini classpath resource when the constructor runs. The attribute-name fields
 * are static, so each new instance reloads the file and overwrites them for every user of the
 * class, while the connection settings belong to the instance. A key replaces its default only
 * when present and not blank, and numbers that fail to parse are ignored. Any failure while
 * reading is traced and leaves the values already set.
 */
package com.cisco.ma.service.ldap;

import com.cisco.ma.service.MAData;
import com.cisco.ma.service.MAServiceImpl;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

//Reading the LDAPConfig.ini file

public class LDAPConfig {
	
	// Attribute names by which the entities are searched in the directory.
	// You can modify these fields if your LDAP attribute names are different
	static String FIRST_NAME = "givenname";
	
	static String MIDDLE_INITIALS = "middleinitial";
	
	static String LAST_NAME = "sn";
	
	static String COMMON_NAME = "cn";
	
	static String TELEPHONE_NUMBER = "telephonenumber";
	
	static String USERID = "mail";
	
	static String DEPARTMENT = "departmentNumber";
	
	/**
	 * Defaults below apply whenever the matching ini key is missing, blank or unparseable.
	 */
	private int _maxDirConnections = 2;
	
	private int _initialDirConnections = 2;
	
	private int _searchSize = 25;
	
	private int _maxTimeLimit = 0;
	
	private boolean _searchCN = false;
	
	/**
	 * Default bind DN; it contains "CCM SysUser", which initLdapConfig checks when choosing the
	 * password fallback.
	 */
	private String _managerDN = "cn=CCM SysUser,ou=Users,o=cisco.com";
	
	/**
	 * Takes MAData.ctiPassword as it stands when the instance is created.
	 */
	private String _managerPW = MAData.ctiPassword;
	
	private String _url = "ldap://localhost:8404";
	
	/**
	 * The space here becomes %20 through replaceString at the end of loading.
	 */
	private String _searchBase = "ou=Users, o=cisco.com"; 
	
	private String[] _returningAttributes;	
	
	public LDAPConfig() {
		initLdapConfig();
	}
	
	public int getMaxDirConnections() {
		return _maxDirConnections;
	}
	
	public int getInitialDirConnections() {
		return _initialDirConnections;
	}
	
	public int getSearchSize() {
		return _searchSize;
	}
	
	public int getMaxTimeLimit() {
		return _maxTimeLimit;
	}
	
	public boolean searchCN() {
		return _searchCN;
	}
	public String getManagerDN() {
		return _managerDN;
	}
	
	public String getManagerPW() {
		return _managerPW;
	}
	public String getURL() {
		return _url;
	}
	
	public String getSearchBase() {
		return _searchBase;
	}	
	
	public String[] getReturningAttributes() {
		return _returningAttributes;
	}
	
	//Get LDAP params from LDAPConfig.ini file
	private void initLdapConfig() {
		 
		 try {
			 // getResourceAsStream returns null when the file is absent; Properties.load then
			 // throws NullPointerException, and the outer catch keeps every default.
			 java.io.InputStream fi = LDAPConfig.class.getResourceAsStream("/LDAPConfig.ini");
			 Properties prop = new Properties();
			 try {
				 prop.load(fi);
			 } finally {
				 if (fi != null) {
					 fi.close();
				 }
			 }
			 
			 String temp = prop.getProperty("FIRST_NAME");
			 // Each string key follows this pattern: a null or whitespace-only value keeps the
			 // current value, otherwise the untrimmed text is stored.
			 if (temp != null && temp.trim().length() != 0) {
				 FIRST_NAME = temp;
			 }
			 temp = prop.getProperty("MIDDLE_INITIALS");
			 if (temp != null && temp.trim().length() != 0) {
				 MIDDLE_INITIALS = temp;
			 }
			 temp = prop.getProperty("LAST_NAME");
			 if (temp != null && temp.trim().length() != 0) {
				 LAST_NAME = temp;
			 }
			 temp = prop.getProperty("COMMON_NAME");
			 if (temp != null && temp.trim().length() != 0) {
				 COMMON_NAME = temp;
			 }
			 temp = prop.getProperty("TELEPHONE_NUMBER");
			 if (temp != null && temp.trim().length() != 0) {
				 TELEPHONE_NUMBER = temp;
			 }
			 temp = prop.getProperty("USERID");
			 if (temp != null && temp.trim().length() != 0) {
				 USERID = temp;
			 }
			 temp = prop.getProperty("DEPARTMENT");
			 if (temp != null && temp.trim().length() != 0) {
				 DEPARTMENT = temp;
			 }
			 temp = prop.getProperty("MAX_DIR_CONNECTION");
			 if (temp != null && temp.trim().length() != 0) {
				 // A non-numeric value such as "ten" makes parseInt throw; the exception is
				 // swallowed and the default 2 remains.
				 try {
					 _maxDirConnections = Integer.parseInt(temp);
				} catch (Exception ex) {
					
				}
			}
			 
			 temp = prop.getProperty("INITIAL_DIR_CONNECTION");
			 if (temp != null && temp.trim().length() != 0) {
				 try {
					 _initialDirConnections = Integer.parseInt(temp);
				} catch (Exception ex) {
					
				}
			}
			 
			 temp = prop.getProperty("SEARCHSIZE");
			 if (temp != null && temp.trim().length() != 0) {
				 try {
					 _searchSize = Integer.parseInt(temp);
				} catch (Exception ex) {
					
				}
			}
			 
			 temp = prop.getProperty("MAX_TIME_LIMIT");
			 if (temp != null && temp.trim().length() != 0) {
				 try {
					 _maxTimeLimit = Integer.parseInt(temp);
				} catch (Exception ex) {
					
				}
			}
			 
			 temp = prop.getProperty("SEARCH_CN");
			 if (temp != null && temp.trim().length() != 0) {
				 // new Boolean(String) is true only for "true" in any case, so other non-blank
				 // text such as "yes" yields false.
				 _searchCN = new Boolean(temp);
			}
			 // A missing MANAGER_DN leaves the default DN in place.
			 temp = prop.getProperty("MANAGER_DN");
			 // Unlike the other keys, an empty or blank MANAGER_DN is stored as given.
			 if (temp != null) {
				 _managerDN = temp;
			 }
			 temp = prop.getProperty("MANAGER_PASSWORD");
			 if (temp != null && temp.trim().length() != 0) {
				 _managerPW = temp;
			}
			 else {
				 // When no password is given, a DN containing "CCM SysUser" gets
				 // MAData.ctiPassword; any other DN keeps the current _managerPW, which the field
				 // initializer also set to MAData.ctiPassword.
				 if (_managerDN != null && _managerDN.indexOf("CCM SysUser") != -1) {
					 _managerPW = MAData.ctiPassword; // use the default password 
					// if the manager DN is our internal DN "cn=CCM SysUser,..."
										
				 }
			 }
			 temp =  prop.getProperty("LDAP_URL");
			 if (temp != null && temp.trim().length() != 0) {
				 _url = temp;
			}
			 temp = prop.getProperty("SEARCH_BASE");
			 if (temp != null && temp.trim().length() != 0) {
				 _searchBase = temp;
			}
			 // replaceString writes its result into _searchBase and returns nothing. With the
			 // default base, "ou=Users, o=cisco.com" becomes "ou=Users,%20o=cisco.com".
			 replaceString(_searchBase, " ","%20");
			 
			 if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				 MAServiceImpl.trace.serviceDebugTrace("Success reading LDAPConfig.ini file");
				 MAServiceImpl.trace.serviceDebugTrace("Properties: --- Begin ---");
				 Enumeration e = prop.keys();
				 String key = null;
				 while (e.hasMoreElements()) {
					 key = (String)e.nextElement();
					 if (key.compareToIgnoreCase("MANAGER_PASSWORD") != 0) {  // keep the password out of the log file
						 MAServiceImpl.trace.serviceDebugTrace(key + " = " + prop.get(key));
					 }
						
				}
				 MAServiceImpl.trace.serviceDebugTrace("Properties: --- End ---");
				 MAServiceImpl.trace.serviceDebugTrace("LDAPConfig:" + this);				 
			 }
		} 
		 catch (Exception ex) {
			 // Values assigned before the failure stay, and later keys keep their defaults.
			 if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				 MAServiceImpl.trace.serviceDebugTrace("Error reading LDAPConfig.ini file");
				 MAServiceImpl.trace.serviceDebugTrace(ex);
			 }
		}	
	}
	
	
	
	/**
	 * Replaces every occurrence of argstrOldString and stores the result in _searchBase instead of
	 * returning it. Each pass rebuilds the string around the first match at or after intIndexOld.
	 * Example with " " to "%20" on "a b c": a match at 1 gives "a%20b c" and index 4, a match at 5
	 * gives "a%20b%20c" and index 8, and then there is no further match.
	 */
	private void replaceString(
			String argstrInput, String argstrOldString, String argstrNewString
			) {
		    
			int intIndexOld = 0;
		    int intIndexNew = 0;
			
		    if (argstrInput != null) {
		    	while ((argstrInput.indexOf(argstrOldString,intIndexOld) != -1)) {
		    		intIndexNew = argstrInput.substring(
		    				0,
				    		argstrInput.indexOf(argstrOldString,intIndexOld)
				    		).length() + argstrNewString.length();	

		    		argstrInput = argstrInput.substring(
					0,
					argstrInput.indexOf(argstrOldString,intIndexOld)
					)
		    		+ argstrNewString
		    		+ argstrInput.substring(
		    		argstrInput.indexOf(argstrOldString,intIndexOld)+argstrOldString.length()
		    		);
			
		    		// Resuming after the inserted text keeps the loop from matching what it just
		    		// inserted, which would never end if the new string contained the old one.
		    		intIndexOld = intIndexNew;
		    	}
		    } else {
		    	// A null input stores an empty search base.
		    	argstrInput = "";	
		    }
		    
		    _searchBase = argstrInput;
		    MAServiceImpl.trace.serviceDebugTrace("LDAPConfig::replaceString(): _searchBase ="+_searchBase);
		}

}
