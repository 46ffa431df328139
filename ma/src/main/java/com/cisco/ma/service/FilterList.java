/*
 * Holds filter patterns as strings and tests whether a number string matches any of them. Only
 * digits and the wildcards x, X and * are compared; every other character in either string is
 * skipped. An x or X in a filter stands for any one kept character, and reaching a * ends the
 * comparison as a match. A filter that starts with * is compared from the right end of both
 * strings, so it checks a suffix. filterMatch and dump hold the list's monitor, the same one
 * Vector's own methods use.
 */
package com.cisco.ma.service;

import java.util.Enumeration;
import java.util.Vector;

public class FilterList extends Vector
{                                
    public final static int FILTER_INCLUSIVE = 1;
    public final static int FILTER_EXCLUSIVE = 2;
    
    public FilterList()
    {
    }
    
    /**
     * A null array leaves the list empty, and filterMatch on an empty list returns false.
     */
    public FilterList(String[] filter)
    {
        if (filter == null)
            return;
        
        for (int i=0; i<filter.length; i++)
        {
            addElement(filter[i]);
        }
    }

    public synchronized void dump()
    {
        MAServiceImpl.trace.serviceDebugTrace("--- Begin FilterList ---");
        for (Enumeration enumeration = this.elements(); enumeration.hasMoreElements();)
            MAServiceImpl.trace.serviceDebugTrace("filter: " + enumeration.nextElement());
        MAServiceImpl.trace.serviceDebugTrace("--- End FilterList ---");
    }
    
    /**
     * Returns index unchanged if it already holds a digit, x, X or *; otherwise steps forward or
     * backward until it reaches one. Stepping past either end throws
     * StringIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which callers
     * treat as end of string. Example: "555-1234" searched forward from index 3 returns 4.
     */
    private int getNextValidCharIndex (int index,String str,boolean goForward) throws IndexOutOfBoundsException
    {
        int nextIndex = index;
        while (str.charAt(nextIndex) != 'x' &&
               str.charAt(nextIndex) != 'X' &&
               str.charAt(nextIndex) != '*' &&
               (str.charAt(nextIndex) < '0' || str.charAt(nextIndex) > '9'))
        {
            if (goForward)
                nextIndex++;
            else
                nextIndex--;
        }
        
        return nextIndex;
    }
    
    public synchronized boolean filterMatch(String str)
    {
        String filterStr;
        boolean match = false;
        boolean strEmpty;
        boolean filterStrEmpty;
        boolean mismatchFound;
        
        // Stops at the first filter that matches.
        for (Enumeration enumeration = this.elements();
            !match && enumeration.hasMoreElements();)
        {
            filterStr = (String)enumeration.nextElement();

            boolean goForward;
            int filterCharIndex;
            int strCharIndex;
            // Suffix mode starts both indexes at the last character and walks leftward.
            if (filterStr.startsWith("*"))
            {
                goForward = false;
                filterCharIndex = filterStr.length() - 1;
                strCharIndex = str.length() - 1;
            }
            else
            {
                goForward = true;
                filterCharIndex = 0;
                strCharIndex = 0;
            }
            
            strEmpty = false;
            filterStrEmpty = false;
            mismatchFound = false;
            
            // Each pass advances both strings to their next kept character, so both can run out in
            // the same pass.
            while (!strEmpty && !filterStrEmpty && !mismatchFound)
            {
                //
                // Go to next digit or wildcard character of 'this' value
                //
                try
                {
                    strCharIndex = getNextValidCharIndex(strCharIndex, str, goForward);
                }
                catch (IndexOutOfBoundsException e)
                {
                    // The filter is still advanced below in the same pass, so the two strings can
                    // be seen to end together.
                    strEmpty = true;
                }
           
                //
                // Go to next digit or wildcard character of filter value
                //
                try
                {
                    filterCharIndex = getNextValidCharIndex(filterCharIndex, filterStr, goForward);
                }
                catch (IndexOutOfBoundsException e)
                {
                    filterStrEmpty = true;
                }
                
                //
                // Did we find characters to compare?
                //
                if (!strEmpty && !filterStrEmpty)
                {
                    //
                    // Compare the two characters, are they the same
                    // Or we have a wildcard character which is x, X or *
                    //
                    if (filterStr.charAt(filterCharIndex) == str.charAt(strCharIndex) ||
                        filterStr.charAt(filterCharIndex) == 'x' ||
                        filterStr.charAt(filterCharIndex) == 'X' ||
                        filterStr.charAt(filterCharIndex) == '*')
                    {
                        // A * ends the comparison as a match, whatever characters remain. In
                        // suffix mode, "*1234" against "5551234" matches 4, 3, 2 and 1 backward,
                        // then reaches the *.
                        if (filterStr.charAt(filterCharIndex) == '*')
                        {
                            strEmpty = true;
                            filterStrEmpty = true;
                        }
                        else
                        {
                            // Steps past the pair just compared, so the next search starts at the
                            // following character.
                            if (goForward)
                            {
                                filterCharIndex++;
                                strCharIndex++;
                            }
                            else 
                            {
                                filterCharIndex--;
                                strCharIndex--;
                            }
                        }
                    }
                    else
                    {
                        mismatchFound = true;
                    }
                }
            }
             
            //
            // Are they both at the end without a mismatch?
            //
            if (strEmpty && filterStrEmpty && !mismatchFound)
                match = true;
        }
        
        // True only if some filter used up both strings in the same pass with no mismatch.
        // "555-12xx" matches "5551234". "555*" does not match "555", because the string runs out
        // while the filter still holds the *. An empty filter matches only strings with no digits
        // or wildcards.
        return match;
    }
}
