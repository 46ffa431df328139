/*
 * Event message carrying a single status flag, built with code 95.
 */
package com.cisco.ma.service.client.protocol;

public final class FilteringDownStatusChangedEvent extends Event {

	public FilteringDownStatusChangedEvent() {
		// Leaves status false until it is set.
		super(95);
	}

	public FilteringDownStatusChangedEvent(boolean status) {
		super(95);
		this.status = status;
	}

	public boolean status;


	static Class cachedClass;
	/**
	 * If the class cannot be found here, NoClassDefFoundError is raised during class
	 * initialization, and the class cannot be used afterwards.
	 */
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.FilteringDownStatusChangedEvent")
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
