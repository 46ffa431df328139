/*
 * Base for provider events; each concrete subclass must supply a text description of itself.
 */
package com.cisco.ma.events.provider;

public abstract class ProviderEvents
{
    public ProviderEvents()
    {
    }

    public abstract String getEventDetails();
}
