/*
 * Keeps a table of calls keyed by call ID string; adds, lookups, removals and the empty check are
 * synchronized on the map.
 */
package com.cisco.ma.service;

import com.cisco.cti.client.ICCNCall;

import java.util.Enumeration;
import java.util.Hashtable;

// Maps call IDs to their calls.
public final class CallMap
{
    protected Hashtable callHash = new Hashtable();
    
    public Enumeration callIDS() {
        return callHash.keys();
    }
    
    public Enumeration calls() {
        return callHash.elements();
    }
    
    public synchronized void addCall(String callID, ICCNCall call) {
        // A second add with the same ID replaces the earlier call; a null ID or call makes
        // Hashtable throw NullPointerException.
        callHash.put(callID, call);
    }
    
    public synchronized ICCNCall getCall(String callID) {
        return ((ICCNCall)callHash.get(callID));
    }
    
    public synchronized void removeCall(String callID) {
        callHash.remove(callID);
    }
    
    public synchronized boolean isEmpty() {
        return callHash.isEmpty();
    }
    
}
