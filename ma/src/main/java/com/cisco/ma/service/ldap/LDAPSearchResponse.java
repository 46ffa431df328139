package com.cisco.ma.service.ldap;

import com.cisco.ma.service.client.protocol.DirErrorInterface;
import com.cisco.ma.service.client.protocol.UserDirectoryEntry;

import java.io.Serializable;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Result of one search. On SUCCESS the constructor reads the enumeration. On any other code
 * nothing is read and getResult() returns null.
 */
public class LDAPSearchResponse implements Serializable, DirErrorInterface {

	private int _sequenceNumber;
	private boolean _useCN;
	private boolean _isAnError;
	private int _errorCode;
	private UserDirectoryEntry[] _userList;

	public static final int SUCCESS = 0;
	public static final int CONNECTION_ERROR = 1;
	public static final int LDAPCONFIG_ERROR = 2;
	public static final int SEARCH_ERROR = 3;
	public static final int SIZELIMITEXCEEDED_ERROR = 4;
	public static final int EXECUTION_ERROR = 5;

	public LDAPSearchResponse(int sequenceNumber, boolean useCN, int errorCode, NamingEnumeration results) {

		this._sequenceNumber = sequenceNumber;
		this._useCN = useCN;

		// isAnError() stays false on this path even when reading stopped early. In that case
		// getErrorCode() is SIZELIMITEXCEEDED_ERROR or SEARCH_ERROR and the list is partial, so
		// callers must check both.
		if (errorCode == SUCCESS) {

			populateUserList(results);

		} else {

			this._isAnError = true;
			this._errorCode = errorCode;
		}

	}

	public boolean isAnError() {

		return _isAnError;
	}

	public int getSequenceNumber() {

		return _sequenceNumber;
	}

	public int getErrorCode() {

		return _errorCode;
	}

	public UserDirectoryEntry[] getResult() {

		return _userList;
	}

	private void populateUserList(NamingEnumeration e) {

		// Process the results, but if size limit exception comes,
		// then keep the entries read so far
		Vector userList = new Vector();

		try {
			int recordNum = 0;
			while (e.hasMore()) {
				recordNum++;
				// Each attribute value is cast to String. A failure anywhere in this loop ends
				// reading through the catch clauses below.
				SearchResult sr = (SearchResult) e.next();
				String firstName = "";
				String lastName = "";
				String middleName = "";
				String commonName = "";

				Attributes attributes = sr.getAttributes();
				Attribute attr = attributes.get(LDAPConfig.FIRST_NAME);
				// If not available still display the name, with firstname empty.
				if (attr != null) {
					firstName = (String) attr.get();
				}

				attr = attributes.get(LDAPConfig.MIDDLE_INITIALS);
				if (attr != null) {
					middleName = (String) attr.get();
				}

				attr = attributes.get(LDAPConfig.LAST_NAME);
				// If not available the last name stays empty
				if (attr != null) {
					lastName = (String) attr.get();
				}

				UserDirectoryEntry entry = new UserDirectoryEntry();

				entry._firstName = firstName;
				entry._middleName = middleName;
				entry._lastName = lastName;

				// The middle name is used only if it is non-blank. The trim below removes the
				// extra space when a part is empty, e.g. "John" and "" give "John".
				if ((middleName == null) || (middleName.trim().length() == 0)) {
					entry._fullName =
							firstName + " " + lastName;
				} else {
					entry._fullName =
							firstName + " " + middleName +
									" " + lastName;
				}

				entry._fullName = entry._fullName.trim();

				if (_useCN) {
					attr = attributes.get(LDAPConfig.COMMON_NAME);
					if (attr != null) {
						commonName = (String) attr.get();
						entry._commonName = commonName;
						// _commonName is set even when blank, but only a non-blank common name
						// replaces the composed full name.
						if ((commonName != null) &&
								(commonName.trim().length() > 0)) {
							entry._fullName = commonName;
						}
					}

				}

				// Work number not found, so it stays null
				attr = attributes.get(LDAPConfig.TELEPHONE_NUMBER);
				if (attr != null) {
					entry._workNumber = (String) attr.get();
				}

				// User id not found, so it stays null
				attr = attributes.get(LDAPConfig.USERID);
				if (attr != null) {
					entry._userID = (String) attr.get();
				}

				// Department not found, so it stays null
				attr = attributes.get(LDAPConfig.DEPARTMENT);
				if (attr != null) {
					entry._department = (String) attr.get();
				}
				userList.addElement(entry);
			}
		} catch (javax.naming.SizeLimitExceededException ex) {
			this._errorCode = SIZELIMITEXCEEDED_ERROR;
		} catch (Exception ex) {
			// Stop reading and keep the entries collected so far.
			this._errorCode = SEARCH_ERROR;
		}

		// The array is never null on this path, but it can be empty.
		this._userList = new UserDirectoryEntry[userList.size()];
		this._userList = (UserDirectoryEntry[]) userList.toArray(_userList);
	}

	public String toString() {
		return new String("LDAPSearchResponse: SequenceNumber:" +
		                  _sequenceNumber + "::ErrorCode:" + _errorCode +
		                  "::Results:" +
		                  java.util.Arrays.toString(_userList));
	}

}
