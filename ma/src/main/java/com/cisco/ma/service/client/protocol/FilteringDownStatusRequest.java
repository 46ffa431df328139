/*
 * Request message with no payload asking for the filtering-down status, built with code 93;
 * FilteringDownStatusResponse uses code 94.
 */
package com.cisco.ma.service.client.protocol;

public final class FilteringDownStatusRequest extends Request {

	public FilteringDownStatusRequest() {
		super(0, 93);
	}

	public FilteringDownStatusRequest(int transactionId) {
		// The transaction id comes first here, the reverse of the argument order in the Response
		// constructors.
		super(transactionId, 93);
	}

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FilteringDownStatusRequest")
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
