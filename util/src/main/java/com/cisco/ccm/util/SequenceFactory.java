package com.cisco.ccm.util;

public final class SequenceFactory
{
	/** 
	 * Private critical section to guard this object.
	 */
	private Object sequenceNumberCS = new Object();

	/**
	 * Base invoke identifier.
	 */
	private int baseSequenceNumber = 0;

	/**
	 * Unique invoke identifier to correlate response to requests.
	 */
	public int getSequenceNumber()
	{
		synchronized ( sequenceNumberCS )
		{
			return ( baseSequenceNumber++ );
		}
	}
}
