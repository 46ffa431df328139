/*
 * Event message reporting a user's do-not-disturb state, built with code 36, holding the user id
 * and an enabled flag.
 */
package com.cisco.ma.service.client.protocol;

public final class DoNotDisturbStatusChangedEvent extends Event {
	
	public DoNotDisturbStatusChangedEvent() {
		// The no-argument form leaves userID null and dndEnabled false until the fields are
		// assigned.
		super(36);
	}

	public DoNotDisturbStatusChangedEvent(String userID, boolean dndEnabled) {
		super(36);
		this.userID = userID;
		this.dndEnabled = dndEnabled;
	}

	public String userID;
	public boolean dndEnabled;


	static Class cachedClass;
	/**
	 * The name passed here must remain this class's own name.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.DoNotDisturbStatusChangedEvent")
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
