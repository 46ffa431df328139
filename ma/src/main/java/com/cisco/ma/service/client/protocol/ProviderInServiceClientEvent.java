/*
 * Signals that the provider is back in service. It declares no fields and has only a no-argument
 * constructor, which passes the constant 52 to Event, so every instance is alike apart from
 * anything the superclass sets.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ProviderInServiceClientEvent extends Event
{
    public ProviderInServiceClientEvent()
    {
        super(52);
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ProviderInServiceClientEvent.cachedClass == null ? ProviderInServiceClientEvent.cachedClass = classForName("com.cisco.ma.service.client.protocol.ProviderInServiceClientEvent") : ProviderInServiceClientEvent.cachedClass);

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
