/*
 * Wraps the provider for a provider-in-service event; the provider is set only in the constructor,
 * and the details text comes from toString.
 */
package com.cisco.ma.events.provider;

import com.cisco.cti.client.ICCNProvider;

public final class ProviderInServiceEvent extends ProviderEvents
{
    private ICCNProvider _provider;

    public ProviderInServiceEvent(ICCNProvider provider)
    {
        _provider = provider;
    }

    public String getEventDetails()
    {
        return toString();
    }
    public String toString()
    {
        return new String("com.cisco.ma.events.provider.ProviderInServiceEvent: Provider=" + _provider);
    }

}
