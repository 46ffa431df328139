/*
 * Reply message for an unhold request, built with fixed code 10 and an optional transaction id.
 */
package com.cisco.ma.service.client.protocol;

public final class CallUnHoldResponse extends Response {

	public CallUnHoldResponse() {
		super(10);
	}

	public CallUnHoldResponse(int transactionId) {
		super(10, transactionId);
	}

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallUnHoldResponse")
								   : cachedClass);
	java.lang.reflect.Field[] getSerializableFields() { return serializableFields; }
	static Class loadClass(String className) {
		Class cls = null;
		try { 
			// Looks this class up by name; a failure becomes an unchecked NoClassDefFoundError
			// that carries only the original message, so the static initializer needs no throws
			// clause.
			cls = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls ; }
}
