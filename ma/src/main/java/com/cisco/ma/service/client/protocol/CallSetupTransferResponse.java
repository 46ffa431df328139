/*
 * Reply message for a transfer setup, built with fixed code 19 whether or not a transaction id is
 * given.
 */
package com.cisco.ma.service.client.protocol;

public final class CallSetupTransferResponse extends Response {

	public CallSetupTransferResponse() {
		super(19);
	}

	public CallSetupTransferResponse(int transactionId) {
		super(19, transactionId);
	}

	static Class cachedClass;
	/**
	 * Evaluated once when the class loads; a ClassNotFoundException from loadClass surfaces as
	 * NoClassDefFoundError, because a static initializer cannot throw checked exceptions.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallSetupTransferResponse")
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
