/*
 * trimText returns text cut to size characters when it is longer, and returns it unchanged
 * otherwise, including null. A negative size makes substring throw, so the result is null.
 */
package com.cisco.ccm.util;

public class StringUtil 
{
	public static String trimText(String text, int size)
	{
		String newText = null;
		if ((text != null) && (text.length() > size))
		{
			try
			{
				newText = text.substring(0, size);
			} 
			catch (IndexOutOfBoundsException exception)
			{
				// an invalid size yields null
			}
		}
		else
		{
			newText = text;
		}

		return newText;
	}
}
