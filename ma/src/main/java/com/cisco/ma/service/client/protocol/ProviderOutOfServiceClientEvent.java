/*
 * The out-of-service counterpart of the in-service event: no fields, one constructor, and the
 * constant 51 passed to Event.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ProviderOutOfServiceClientEvent extends Event
{
    public ProviderOutOfServiceClientEvent()
    {
        super(51);
    }
    
    /**
     * Even with no fields declared here, the list is still computed, and it reflects whatever
     * calculateSerializableFields finds on this class.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ProviderOutOfServiceClientEvent.cachedClass == null ? ProviderOutOfServiceClientEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.ProviderOutOfServiceClientEvent") : ProviderOutOfServiceClientEvent.cachedClass);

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
