/*
 * Request message asking for the settings of one assistant, identified by assistantID and built
 * with code 106.
 */
package com.cisco.ma.service.client.protocol;

public final class GetAssistantSettingsRequest extends Request {

	public GetAssistantSettingsRequest() {
		// Uses transaction id 0 and leaves assistantID null.
		super(0, 106);
	}

	public GetAssistantSettingsRequest(int transactionId, String assistantID) {
		super(transactionId, 106);
		// Stored as given; no null or empty check is made here.
		this.assistantID = assistantID;
	}

	public String assistantID;

	static Class cachedClass;
	private static final java.lang.reflect.Field[] serializableFields =
	calculateSerializableFields(cachedClass == null ?
								   cachedClass = loadClass("com.cisco.ma.service.client.protocol.GetAssistantSettingsRequest")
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
