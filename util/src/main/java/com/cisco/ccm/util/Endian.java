package com.cisco.ccm.util;

public abstract class Endian
{
	/**
	 * Return the value with the low-order bytes positioned at the beginning and the high-order
	 * bytes positioned at the end
	 */
	public static final int swappedValue(int v)
	{
		return ((v << 24)
			| (v << 8) & 0x00FF0000
			| (v >> 8) & 0x0000FF00
			| (v >>> 24));
	}

	/**
	 * Return the value represented by a four-byte array with the low-order bytes positioned at
	 * the beginning and the high-order bytes positioned at the end
	 */
	public static final int fromSwappedArray(byte[] ary, int pos)
	{
		int v = 0;

	    v |= (ary[pos++] & 0xFF);
		v |= (ary[pos++] & 0xFF) << 8;
		v |= (ary[pos++] & 0xFF) << 16;
		v |= (ary[pos] & 0xFF) << 24;
	    return v;
	}

	/**
	 * Return the value represented by a four-byte array with the most-significant high-order
	 * byte being at the beginning and the low-order bytes being at the tail
	 */
	public static final int fromUnswappedArray(byte[] ary, int pos)
	{
		int v = 0;

		pos+=3;
	    v |= (ary[pos--] & 0xFF);
		v |= (ary[pos--] & 0xFF) << 8;
		v |= (ary[pos--] & 0xFF) << 16;
		v |= (ary[pos] & 0xFF) << 24;
	    return v;
	}

	/**
	 * Swap the byte order of the value and load it into array starting at the given offset
	 */
	public static final void toSwappedArray(int v, byte[] ary, int pos)
	{
		if ( v!=0 )
			v = swappedValue(v);

		toUnswappedArray( v, ary, pos );
	}

	/**
	 * Load the None-swapped value into array starting at the given offset
	 */
	public static final void toUnswappedArray(int v, byte[] ary, int pos)
	{
		if ( v == 0 )
		{
			ary[pos++] = 0;
			ary[pos++] = 0;
			ary[pos++] = 0;
			ary[pos++] = 0;
		}
		else
		{
		    ary[pos++] = (byte)(v >>> 24);
			ary[pos++] = (byte)(v >>> 16);
			ary[pos++] = (byte)(v >>> 8);
			ary[pos] = (byte)v;
		}
	}

}
