/*
 * Event message with no payload that signals a configuration change, built with code 111.
 */
package com.cisco.ma.service.client.protocol;

/**
 * Unlike its siblings, this class is not final; a subclass without its own getSerializableFields
 * would return this class's cached array.
 */
public class ConfigurationChangedEvent extends Event {
	public ConfigurationChangedEvent() {
		super(111);
	}

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.ConfigurationChangedEvent")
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
