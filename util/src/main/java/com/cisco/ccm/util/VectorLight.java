package com.cisco.ccm.util;

import java.util.Enumeration;
import java.util.Vector;

public class VectorLight
{
	ArrayList list = new ArrayList();

    public void copyInto(Object[] anArray)
    {
		list.copyInto( anArray );
    }

    public Object firstElement()
    {
		return list.firstElement();
    }

    public VectorLight()
    {
	}

    /**
     * Construct a list with one element in it.
     */ 
    public VectorLight(Object firstElement)
    {
        this();
		list.addElement(firstElement);
	}


    /**
     * Construct a list by copying in each element in from an array.
     */ 
    public VectorLight(Object[] array)
    {
        this();
		
		if ( array != null )
        {
        	for ( int i = 0; i < array.length; i++ )
            {
       			list.addElement( array[ i ] );
       		}
   		}
	}

    public VectorLight(Enumeration enumeration)
    {
        this();

        if (enumeration == null) return;
        
        while (enumeration.hasMoreElements())
        {
            list.addElement( enumeration.nextElement() );
        }
    }

    public void add( Vector anElement )
    {
        if ( anElement.size() > 0 )
        {
            Enumeration enumeration = anElement.elements();
            while ( enumeration.hasMoreElements() )
            {
                list.addElement( enumeration.nextElement() );
            }
        }
    }

    public void insertElementAt( Object o, int n )
    {
        if (o == null)
        {
            return;
        }

        list.insertElementAt( o, n );
    }

	/**
	 * Remove an Object from the list.
	 */ 
    public boolean removeElement( Object anElement)
	{
		return list.removeElement(anElement);
	}

	/**
	 * Return an enumeration over the elements on the list
	 */ 
    public Iterator elements()
	{
		return list.head();
	}

	/**
	 * Return the size of the list.
	 */ 
    public int size()
    {
		return list.size();
	}

    public boolean contains(Object o)
    {
        return list.contains(o);
    }

	/**
	 * Remove all elements from the list.
	 */ 
    public void removeAllElements()
	{
		list.removeAllElements();
	}

	/**
	 * Append a Object to the end of the list.
	 */ 
    public void addElement(Object anElement)
	{
		if (anElement == null)
        {
            return;
        }
		list.addElement(anElement);
	}

    public void addConditionally(Enumeration enumeration)
    {
        if (enumeration == null) return;
        
        while (enumeration.hasMoreElements())
        {
            Object o = enumeration.nextElement();
            
            if (!list.contains(o))
            {
                list.addElement(o);
            }
        }
    }

	public boolean isEmpty()
	{
		return (list.isEmpty());
	}
	
	public Object clone()
	{
		VectorLight resultVector = new VectorLight();
		Iterator iter = list.head();
		while ( iter.isValid() )
		{
			resultVector.list.addElement( iter.get() );
			iter.advance();
		}
		return resultVector;
	}
}
