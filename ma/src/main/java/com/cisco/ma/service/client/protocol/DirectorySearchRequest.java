/*
 * Request message for a directory search by name, built with code 89, with the search text held in
 * a single public field.
 */
package com.cisco.ma.service.client.protocol;

public final class DirectorySearchRequest extends Request {

	public DirectorySearchRequest() {
		// Defaults the transaction id to 0.
		super(0, 89);
	}

	public DirectorySearchRequest(int transactionId, String nameString) {
		super(transactionId, 89);
		// Stored as given; a null or empty string is not rejected here.
		_nameString = nameString;
	}

	public String _nameString;


	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.DirectorySearchRequest")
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
