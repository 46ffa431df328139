/*
 * Pairs LDAP search responses with waiting callers by sequence number. A caller registers its
 * number first. A worker delivers through putResponse, which stores the response and sets that
 * entry's Condition, and getResponse blocks on the Condition and then removes the entry. Responses
 * for numbers registered as unwanted are discarded on arrival.
 */
package com.cisco.ma.service.ldap;

import com.cisco.ccm.util.Condition;
import com.cisco.ccm.util.Token;

import java.util.Enumeration;
import java.util.Hashtable;

public class LDAPResponseQueue {
	
	final class ResponseInfo {
		
		final Condition responseAvailable = new Condition();
		
		LDAPSearchResponse response;
		
		final boolean wanted;
		
		ResponseInfo(boolean argWanted) {
			wanted = argWanted;
		}
	}
	
	
	private final Hashtable waitQueue = new Hashtable();
	
	private final Token shutdownToken = new Token();
	
	void allocateUnwantedResponseNumber(int argSequenceNumber) {
		waitQueue.put( new Integer(argSequenceNumber), new ResponseInfo(false));
	} 
	
	void allocateResponseNumber(int argSequenceNumber) {
		waitQueue.put( new Integer(argSequenceNumber), new ResponseInfo(true));
	}
	
	/**
	 * Responses for numbers that were never registered, or were already removed, are ignored.
	 */
	void putResponse(LDAPSearchResponse response) {
		Integer key = new Integer(response.getSequenceNumber());
		ResponseInfo info = (ResponseInfo) waitQueue.get(key);
		if (info != null) {
			if (info.wanted) {
				info.response = response;
				info.responseAvailable.set();
			} else {
				waitQueue.remove(key);
			}
		}
	}
	
	LDAPSearchResponse getResponse(int argSequenceNumber) {
		return getResponse(argSequenceNumber, -1);
	}
	
	/**
	 * A timeout of -1 waits without limit. Returns info.response as it stands after the wait,
	 * which is null if nothing was delivered; an unregistered number leaves info null and throws
	 * NullPointerException.
	 */
	LDAPSearchResponse getResponse(int argSequenceNumber, long argMillisecondTimeout) {
		Integer key = new Integer(argSequenceNumber);
		try {
		ResponseInfo info = (ResponseInfo) waitQueue.get(key);
		if (argMillisecondTimeout == -1) {
			info.responseAvailable.waitTrue();	
		} else {
			info.responseAvailable.waitTrue(argMillisecondTimeout);
		}
		return info.response;
		} finally {
			// Removing even on exception means a late putResponse finds no entry and is dropped.
			waitQueue.remove(key);
		}
	}
	
	void shutdown() {
		if (shutdownToken.take()) {
			synchronized(waitQueue) {
				Enumeration e = waitQueue.keys();
				while(e.hasMoreElements()) {
					Integer key = (Integer) e.nextElement();
					ResponseInfo info = (ResponseInfo) waitQueue.get(key);
					if (info.response == null) {
						
					}
				}
			}
		}
	}

}
