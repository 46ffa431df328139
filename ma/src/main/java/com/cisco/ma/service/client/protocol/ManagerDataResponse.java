/*
 * Returns one manager's profile: identity, device and line strings, and the assistants configured
 * for that manager, with a default assistant ID. As in the other protocol classes, the reflective
 * field list is computed once at class initialization from the Class object cached in cachedClass.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ManagerDataResponse extends Response
{
    public String     userID;
    public String     name;
    public String     deviceName;
    public String     intercomLineNumber;
    public String     lineNumber;
    /**
     * Taken as given; no code here compares it with the lengths of the two assistant arrays.
     */
    public int        numberOfAssistants;
    public String[]   configuredAssistantsUserIDs;
    public String[]   configuredAssistantsUserNames;
    public String     defaultAssistantUserID;

    public ManagerDataResponse()
    {
        super(66);
    }

    public ManagerDataResponse(int sequenceNumber, String userID, String name, String deviceName, String intercomLineNumber,
                               String lineNumber, int numberOfAssistants, String[] configuredAssistantsUserIDs,
                               String[] configuredAssistantsUserNames, String defaultAssistantUserID)
    {
        super(66, sequenceNumber);
        this.userID = userID;
        this.name = name;
        this.deviceName = deviceName;
        this.intercomLineNumber = intercomLineNumber;
        this.lineNumber = lineNumber;
        this.numberOfAssistants = numberOfAssistants;
        // Both arrays are stored by reference, so a caller that reuses them after building this
        // response changes what the response holds.
        this.configuredAssistantsUserIDs = configuredAssistantsUserIDs;
        this.configuredAssistantsUserNames = configuredAssistantsUserNames;
        this.defaultAssistantUserID = defaultAssistantUserID;
    }
    
    /**
     * cachedClass is read and written inside this initializer, before its own declaration below;
     * because that declaration has no initializer, the value set here is not overwritten.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ManagerDataResponse.cachedClass == null ? ManagerDataResponse.cachedClass = classForName("com.cisco.ma.service.client.protocol.ManagerDataResponse") : ManagerDataResponse.cachedClass);

	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);       
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
