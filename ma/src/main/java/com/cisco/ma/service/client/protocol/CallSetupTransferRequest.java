/*
 * Request message asking to transfer a call to a destination, built with code 18; it holds the
 * call id, the destination and a dialable flag as public fields.
 */
package com.cisco.ma.service.client.protocol;

public final class CallSetupTransferRequest extends Request {

	public CallSetupTransferRequest() {
		// Unlike the Response subclasses, Request takes the transaction id first and the code
		// second; here the id defaults to 0.
		super(0, 18);
	}

	public CallSetupTransferRequest(
		int transactionId,
		String callID,
		String destAddress,
		boolean isDialable) {
		super(transactionId, 18);
		this.callID = callID;
		this.destAddress = destAddress;
		this.isDialable = isDialable;
	}


	public String callID;

	public String destAddress;

	public boolean isDialable;


	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallSetupTransferRequest")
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
