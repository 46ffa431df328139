/*
 * Reply message to a directory search, built with code 90, carrying a result flag, an error code
 * and an array of matching entries.
 */
package com.cisco.ma.service.client.protocol;

public final class DirectorySearchResponse extends Response {

	public DirectorySearchResponse() {
		// Leaves _response null, _gotResult false and _errorCode 0 until they are set.
		super(90);
	}

	public DirectorySearchResponse(int transactionId, UserDirectoryEntry[] res, boolean gotResult, int errorCode) {
		super(90, transactionId);
		_gotResult = gotResult;
		// The array reference is kept rather than copied, so later changes the caller makes to the
		// array show up in this response.
		_response = res;
		_errorCode = errorCode;
	}


	public boolean _gotResult;

	public int _errorCode;

	public UserDirectoryEntry _response[];


	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.DirectorySearchResponse")
								   : cachedClass);
	java.lang.reflect.Field[] getSerializableFields() { return serializableFields; }
	static Class loadClass(String className) {
		Class cls = null;
		try { 
			cls = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls ; }
}
