/*
 * Event message reporting a completed transfer, built with fixed code 35 and no transaction id.
 * The full constructor copies seven strings into public fields without checks, so any of them may
 * be null.
 */
package com.cisco.ma.service.client.protocol;

public final class CallTransferredEvent extends Event {

	public CallTransferredEvent() {
		super(35);
	}

	public CallTransferredEvent(
		String lineNumber,
		String transferDestinationLineNumber,
		String transferDestinationName,
		String consultCallID,
		String finalCallID,
		String originalCalledPartyNumber,
		String originalCalledPartyName) {
		// Both constructors pass code 35, so using the no-argument form and then setting the
		// public fields gives an event of the same kind.
		super(35);
		this.lineNumber = lineNumber;
		this.transferDestinationLineNumber = transferDestinationLineNumber;
		this.transferDestinationName = transferDestinationName;
		this.consultCallID = consultCallID;
		this.finalCallID = finalCallID;
		this.originalCalledPartyNumber = originalCalledPartyNumber;
		this.originalCalledPartyName = originalCalledPartyName;
	}


	public String lineNumber;

	public String transferDestinationLineNumber;

	public String transferDestinationName;

	public String consultCallID;

	public String finalCallID;

	public String originalCalledPartyNumber;

	public String originalCalledPartyName;


	static Class cachedClass;
	/**
	 * The name string must stay equal to this class's own name, or a different class's fields
	 * would be used or class loading would fail.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.CallTransferredEvent")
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
