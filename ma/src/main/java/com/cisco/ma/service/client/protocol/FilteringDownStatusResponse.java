/*
 * Reply message giving the filtering-down status as a single flag, built with code 94 and a
 * transaction id.
 */
package com.cisco.ma.service.client.protocol;

public final class FilteringDownStatusResponse extends Response {

	public FilteringDownStatusResponse() {
		// Leaves status false until it is set.
		super(94);
	}

	public FilteringDownStatusResponse(int transactionId, boolean status) {
		super(94, transactionId);
		this.status = status;
	}

	public boolean status;


	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FilteringDownStatusResponse")
								   : cachedClass);
	/**
	 * Returns the one static array shared by every instance, not a copy.
	 */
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
