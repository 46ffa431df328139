package com.cisco.ccm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ArrayList
{
    /** Number of valid elements in this Vector. 0 if empty. */
    int elementCount;

    /** The amount the Vector's internal array should be increased in size when a new element is added that exceeds the current size of the array, or when explicitly requested. 0 if the internal array should simply be doubled in size. */
    private int capacityIncrement;

    final class ArrayListIterator implements Iterator
    {
	int count;

	ArrayListIterator()
	{
	    count = 0;
	}

	ArrayListIterator( int i )
	{
	    count = i;
	}

	public Object get() throws NoSuchElementException
	{
	    if (!isValid()) {
		throw new NoSuchElementException();
	    }
	    return elementData[count];
	}
	
	public boolean isValid()
	{
	    if ((count != -1)&&(count < elementCount)) {
		return true;
	    }
	    return false;
	}

	public Object nextElement() throws NoSuchElementException
	{
	    Object obj = get();
	    count++;
	    return obj;
	}

	public boolean hasMoreElements()
	{
	    return isValid();
	}

	public void advance() throws NoSuchElementException
	{
	    if (count < elementCount) {
		count++;
		return;
	    }
	    throw new NoSuchElementException("ArrayListIterator");
	}

	public void remove() throws NoSuchElementException
	{
	}

	public void insert( Object o)
	{
	    if (!isValid()) {
		throw new NoSuchElementException();
	    }
	    
	    insertElementAt(o, count);
	}
    }

    public void copyInto(Object[] anArray)    /* throws NullPointerException */
    {
	int i = elementCount;
	while (i-- > 0) {
	    anArray[i] = elementData[i];
	}
    }

    public Object firstElement()
    {
	return elementData[0];
    }

    public Iterator head()
    {
	return new ArrayListIterator();
    }

    public String toString()
    {
	int max = size() - 1;
	StringBuffer buf = new StringBuffer();
	Enumeration e = elements();
	buf.append("[");
	
	for (int i = 0; i <= max; i++) {
	    String s = e.nextElement().toString();
	    buf.append(s);
	    if (i < max) {
		buf.append(", ");
	    }
	}
	buf.append("]");
	return (buf.toString());
    }

    /** The internal data storage array. */
    Object[] elementData;

    /**
     * Constructs a Vector with the specified initial capacity and capacity increment.
     * 
     * @param initialCapacity the initial capacity of the vector
     * @param capacityIncr the amount to increase the size of the vector when full
     */
    public ArrayList(int initialCapacity, int capacityIncr)
    {
	super();
	elementData = new Object[initialCapacity];
	capacityIncrement = capacityIncr;
    }
    
    /**
     * Constructs a Vector with the specified initial capacity and with its capacity increment equal to zero.
     * 
     * @param initialCapacity the initial capacity of the vector
     */
    public ArrayList(int initialCapacity)
    {
	this(initialCapacity, 0);
    }
    
    /**
     * Constructs a Vector with a capacity of ten and a capacity increment equal to zero.
     */
    public ArrayList()
    {
	this(10);
    }

    /**
     * Inserts the specified element at the specified position in the vector. Each element in the vector from <code>index</code> to the end is moved up one place. Throws 
     * an <code>ArrayIndexOutOfBoundsException</code> if 
     * the specified index is larger than the size of the vector.
     * 
     * @param obj the element to insert
     * @param index position of insertion
     * @exception ArrayIndexOutOfBoundsException if the index is out of range
     */
    public void insertElementAt(Object obj, int index)
    {
	int newCount = elementCount + 1;
	
	if (index >= newCount) {
	    throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
	}
	
	if (newCount > elementData.length) 
	    ensureCapacityHelper(newCount);
	
	System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
	elementData[index] = obj;
	elementCount++;
    }

    /**
     * Removes the first (lowest-indexed) occurrence of the argument from this vector. If the object is found in this vector, each component in the vector with an 
     * index greater 
     * or equal to the object's index is shifted downward to have an index one smaller than the value it had previously.
     * 
     * @param obj the element to remove
     * @return <code>true</code> if the element was contained in the vector, else <code>false</code>
     */
    public boolean removeElement(Object obj)
    {
	int index = indexOf(obj);
	
	if (index >= 0) {
	    removeElementAt(index);
	    return true;
	}
	
	return false;
    }
    
   
    /**
     * Return the components of this <code>Vector</code> as an <code>Enumeration</code>.
     * 
     * @return an enumeration of this vector components
     */
    public Enumeration elements()
    {
	return head();
    }
    
    /**
     * Returns the number of components in this vector.
     * 
     * @return the number of components in this vector.
     */
    public final int size()
    {
	return elementCount;
    }

    /**
     * Tests if the specified object is a component in this vector.
     * 
     * @param elem the element to search for
     * @return <code>true</code> if the specified object is an element in this vector, and <code>false</code> otherwise.
     */
    public boolean contains(Object elem)
    {
	return indexOf(elem, 0) >= 0;
    }	
    
    /**
     * Removes all components from this vector and sets its size to zero.
     */
    public void removeAllElements()
    {
	// Let gc do its work;
	for (int i = 0; i < elementCount; i++)   
	    elementData[i] = null;
	
	elementCount = 0;
    }
    /**
     * Searches for the first occurence of the specified object, beginning at index 0.
     * 
     * @param elem the element to look for
     * @return the index of the first occurrence of the element in this vector; returns <code>-1</code> if the
     *  object is not found.
     */
    public int indexOf(Object elem)
    {
	return indexOf(elem, 0);
    }
    
    /**
     * Searches for the first occurence of the specified object, beginning at the specified index, in incrementing order.
     * 
     * @param elem the element to look for
     * @param index the index to start searching from
     * @return the index of the first occurrence of the element in this vector at position <code>index</code> or later in the vector; returns <code>-1</code> if the
     *  object is not found.
     */
    public int indexOf(Object elem, int index)
    {
	for (int i = index; i < elementCount; i++) {
	    if (elem.equals(elementData[i])) {
		return i;
	    }
	}
	
	return -1;
    }

    /**
     * Adds the specified component to the end of this vector, increasing its size by one. The capacity of this vector is increased if its size becomes greater than its capacity.
     * 
     * @param obj the component to be added
     */
    public final void addElement(Object obj)
    {
	int newCount = elementCount + 1;
	if (newCount > elementData.length) 
	    ensureCapacityHelper(newCount);

	elementData[elementCount++] = obj;
    }

    public static void main(String[] args)
    {
	ArrayList vec = new ArrayList();

	vec.addElement("Hello");
	vec.addElement("World");

	Iterator i = vec.head();

	while (i.hasMoreElements()) {
	    System.out.println(i.nextElement());
	}

	System.out.println("\n");
    }

    private void ensureCapacityHelper(int minCapacity)
    {
	int oldCapacity = elementData.length;
	Object[] oldData = elementData;
	
	int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);
	
	if (newCapacity < minCapacity)
	  newCapacity = minCapacity;
	
	elementData = new Object[newCapacity];
	System.arraycopy(oldData, 0, elementData, 0, elementCount); 
    }
    
    /**
     * Tests if this vector has no components.
     * 
     * @return <code>true</code> if this vector has no components; <code>false</code> otherwise.
     */
    public boolean isEmpty()
    {
	return elementCount == 0;
    }
    
    /**
     * Deletes the component at the specified index. Each component in this vector with an index greater or equal to the specified <code>index</code> is shifted downward to
     * 
     * have an index one smaller than the value it had previously.
     * 
     * @param index index of element to remove
     * @exception ArrayIndexOutOfBoundsException if the index is out of range
     */
    public void removeElementAt(int index)
    {
	if (index >= elementCount) {
	    throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
	} else if (index < 0) {
	    throw new ArrayIndexOutOfBoundsException(index);
	}
	
	int shiftLen = elementCount - index - 1;
	if (shiftLen > 0) 
	    System.arraycopy(elementData, index + 1, elementData, index, shiftLen);
	
	elementCount--;
	elementData[elementCount] = null;  // Let gc do its work
    }

    public Iterator find(Object o)
    {
	return new ArrayListIterator(indexOf(o));
    }
}
