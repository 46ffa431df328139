/*
 * Event message reporting whether filtering is on for a user, built with code 33.
 */
package com.cisco.ma.service.client.protocol;

public final class FilterStatusChangedEvent extends Event {

	public FilterStatusChangedEvent() {
		// Both constructors pass code 33; this one leaves userID null and filterEnabled false.
		super(33);
	}

	public FilterStatusChangedEvent(String userID, boolean filterEnabled) {
		super(33);
		this.userID = userID;
		this.filterEnabled = filterEnabled;
	}

	public String userID;
	public boolean filterEnabled;


	static Class cachedClass;
	/**
	 * Runs once, when the class initializes and before any instance exists, using this class's own
	 * name.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FilterStatusChangedEvent")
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
