/*
 * Request message to take a call off hold, identified by callID and built with code 9.
 */
package com.cisco.ma.service.client.protocol;

public final class CallUnHoldRequest extends Request {

	public CallUnHoldRequest() {
		// Uses transaction id 0; the two-argument constructor lets the caller supply the id, which
		// is passed before the code.
		super(0, 9);
	}

	public CallUnHoldRequest(int transactionId, String callID) {
		super(transactionId, 9);
		this.callID = callID;
	}


	public String callID;


	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallUnHoldRequest")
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
