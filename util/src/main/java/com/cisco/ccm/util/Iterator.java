package com.cisco.ccm.util;

public interface Iterator extends java.util.Enumeration
{
	/**
	 * Return the object that the Iterator points to. 
	 */
	Object get()
		throws java.util.NoSuchElementException;
        
	/**
	 * Is true if this iterator is pointing to a valid object; false otherwise.
	 */
    boolean isValid();

	/**
	 * Insert an object at the current position in the iteration.
	 */
	void insert( Object e);

    void advance()
        throws java.util.NoSuchElementException;
    
    /**
	 * Remove the element that the iterator points to.
	 */
	void remove()
        throws java.util.NoSuchElementException;
}
