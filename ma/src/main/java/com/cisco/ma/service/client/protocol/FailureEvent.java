/*
 * Event message reporting a failure for a device and line, built with code 97 and holding a
 * numeric reason.
 */
package com.cisco.ma.service.client.protocol;

public final class FailureEvent extends Event {

	public FailureEvent() {
		// With this constructor, the fields stay null and 0 until they are set.
		super(97);
	}

	public FailureEvent(String deviceName, String lineNumber, int reason) {
		super(97);
		this.deviceName = deviceName;
		this.lineNumber = lineNumber;
		// The reason is kept as a plain int; no range is checked here.
		this.reason = reason;
	}

	public String deviceName;
	public String lineNumber;
	public int reason;

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FailureEvent")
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
