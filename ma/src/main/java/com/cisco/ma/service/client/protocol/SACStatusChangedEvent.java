/*
 * Reports that a user's sacEnabled flag changed, as an Event built with the constant 38 that
 * carries the user ID and the new flag value.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class SACStatusChangedEvent extends Event
{
    public String userID;
    public boolean sacEnabled;

    public SACStatusChangedEvent()
    {
        super(38);
    }

    /**
     * Unlike the no-argument form, this sets both fields at once; sacEnabled is a primitive, so it
     * can never be null, only true or false.
     */
    public SACStatusChangedEvent(String userID, boolean sacEnabled)
    {
        super(38);
        this.userID = userID;
        this.sacEnabled = sacEnabled;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(SACStatusChangedEvent.cachedClass == null ? SACStatusChangedEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.SACStatusChangedEvent") : SACStatusChangedEvent.cachedClass);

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
