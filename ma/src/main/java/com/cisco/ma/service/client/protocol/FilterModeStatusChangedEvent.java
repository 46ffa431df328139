/*
 * Event message reporting a user's filter mode, built with code 37, holding the user id and the
 * mode as an int.
 */
package com.cisco.ma.service.client.protocol;

public final class FilterModeStatusChangedEvent extends Event {

	public FilterModeStatusChangedEvent() {
		// Leaves userID null and filterMode 0.
		super(37);
	}

	public FilterModeStatusChangedEvent(String userID, int filterMode) {
		super(37);
		this.userID = userID;
		// The mode is copied as given; no allowed range is checked here.
		this.filterMode = filterMode;
	}

	public String userID;
	public int filterMode;


	static Class cachedClass;
	/**
	 * The class name string must name this class itself, or the cached fields would belong to
	 * another class.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FilterModeStatusChangedEvent")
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
