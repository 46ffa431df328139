package com.cisco.ma.dirdata;

/**
 * One dial rule: a number that begins with beginsWith and has numDigits digits (0: any count)
 * loses its first digitsToRemove digits and gets prefix in front.
 */
public class DialRule
{
    private final String beginsWith;
    private final int    numDigits;
    private final int    digitsToRemove;
    private final String prefix;

    public DialRule(String beginsWith, int numDigits, int digitsToRemove, String prefix)
    {
        this.beginsWith     = beginsWith;
        this.numDigits      = numDigits;
        this.digitsToRemove = digitsToRemove;
        this.prefix         = prefix;
    }

    boolean matches(String number)
    {
        return number.startsWith(beginsWith)
               && (numDigits == 0 || number.length() == numDigits);
    }

    String apply(String number)
    {
        return prefix + number.substring(Math.min(digitsToRemove, number.length()));
    }
}
