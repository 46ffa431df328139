/*
 * Reply message for a conference setup, built with fixed code 72 and an optional transaction id;
 * its reflected field list is computed once for the class.
 */
package com.cisco.ma.service.client.protocol;

public final class CallSetupConferenceResponse extends Response {

	public CallSetupConferenceResponse() {
		super(72);
	}

	public CallSetupConferenceResponse(int transactionId) {
		super(72, transactionId);
	}

	static Class cachedClass;
	/**
	 * Runs when the class initializes, while cachedClass is still null, so loadClass is always
	 * called with the name string, which must match this class.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallSetupConferenceResponse")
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
