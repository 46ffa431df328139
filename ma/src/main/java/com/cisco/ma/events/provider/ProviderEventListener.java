/*
 * Callback through which one ProviderEvents object is handed to a handler.
 */
package com.cisco.ma.events.provider;

public interface ProviderEventListener
{
    public void handleEvent(ProviderEvents deviceEvents);
}
