/*
 * Reply message signalling a failed request, built with code 0 and holding a result code and an
 * optional description.
 */
package com.cisco.ma.service.client.protocol;

public final class FailureResponse extends Response {

	public FailureResponse() {
		// With no arguments, resultCode is 0 and description is null.
		super(0);
	}

	public FailureResponse(int transactionId, int resultCode, String description) {
		super(0, transactionId);
		this.resultCode = resultCode;
		this.description = description;
	}

	public FailureResponse(int transactionId, int resultCode) {
		// Delegates to the three-argument constructor, so the description is null when only a
		// result code is given.
		this (transactionId, resultCode, null);
	}

	public int resultCode;

	public String description;

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FailureResponse")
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
