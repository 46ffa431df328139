/*
 * Runs directory searches through a thread pool shared by all instances and waits for each result
 * by sequence number. searchDirectory registers a number in the response table, hands the pool a
 * request that carries the number and the table, and blocks for at most sendTimeoutMillis.
 * Exceptions come back as responses built with a numeric code and a null fourth argument.
 */
package com.cisco.ma.service.ldap;

import com.cisco.ccm.util.SequenceFactory;
import com.cisco.ma.service.MAServiceImpl;

import javax.naming.NamingException;

public class LDAPSearch {
	
	private SequenceFactory sequenceFactory = new SequenceFactory(); 
	
	private LDAPResponseQueue responseTable = new LDAPResponseQueue();
	
	/**
	 * Static and volatile so the double-checked creation in searchDirectory sees a pool built by
	 * another thread; null means the pool is not yet created or has been closed.
	 */
	private static volatile LDAPSearchThreadPool _pool;
	
	private static LDAPConfig _ldapConfig;
	
	public final int sendTimeoutMillis = 10000;
	
	public LDAPSearch() {

		 // The config is static too, so each new instance reloads the file and replaces the config
		 // for all instances.
		 _ldapConfig = new LDAPConfig();  //reading config file to get params
		 
		 try {
			 
			 	initialize();

		} catch (Exception ex) {
			 
			 if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				 MAServiceImpl.trace.serviceDebugTrace("Could not connect to the directory");
				 MAServiceImpl.trace.serviceDebugTrace(ex);
			 }
			 // Leaving the pool null lets searchDirectory retry initialize on the next search.
			 _pool = null;
		}		 	 
	}
	
	final int getSequenceNumber() {
		return sequenceFactory.getSequenceNumber();
	}
	
	public void initialize() throws NamingException, NullPointerException, IllegalStateException {
		_pool = new LDAPSearchThreadPool(_ldapConfig);
	}
	
	public void uninitialize()  {
		try {
			if (_pool != null) {
				_pool.close();
			}
		} catch (Exception ex) {
			return;
		} finally {
			// Cleared even when close throws, so the next search builds a new pool.
			_pool = null;
		}
	}
	
public LDAPSearchResponse searchDirectory(String searchPattern) {		
		
		
		int sequenceNumber = getSequenceNumber();
		
		LDAPSearchRequest req = 
			new LDAPSearchRequest(searchPattern, sequenceNumber, responseTable);

		// Registered before execute so that a fast worker's putResponse finds the entry instead of
		// dropping the response.
		responseTable.allocateResponseNumber(sequenceNumber);
		LDAPSearchResponse response = null;
		try {
			if (_pool == null) {
				synchronized(LDAPSearch.class) {
					if (_pool == null) {
						initialize();
					}
				}
			}
			_pool.execute(req);
			response = responseTable.getResponse(sequenceNumber, sendTimeoutMillis);
		} catch (NamingException ex) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Could not connect to the directory");
				MAServiceImpl.trace.serviceDebugTrace(ex);
			}
			// Codes used: 1 for NamingException, 2 for NullPointerException, 5 for any other
			// exception.
			response = new LDAPSearchResponse(
					sequenceNumber, 
					_ldapConfig.searchCN(), 
					1,
					null);
		} catch (NullPointerException ex) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Illegal LDAPConfig parameters");
				MAServiceImpl.trace.serviceDebugTrace(ex);
			}
			response = new LDAPSearchResponse(
					sequenceNumber, 
					_ldapConfig.searchCN(), 
					2,
					null);
		} catch (Exception ex) {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
				MAServiceImpl.trace.serviceDebugTrace("Thread pool execution threw an exception");
				MAServiceImpl.trace.serviceDebugTrace(ex);
			}
			response = new LDAPSearchResponse(
					sequenceNumber, 
					_ldapConfig.searchCN(), 
					5,
					null);
		}
		return response;		
	}
	
	
}
