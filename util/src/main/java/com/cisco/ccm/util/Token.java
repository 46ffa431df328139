/*
 * A one-shot flag: after a reset, take returns true for exactly one caller until the next reset.
 */
package com.cisco.ccm.util;

public final class Token
{
    volatile boolean tokenAvailable;
    
    public void reset()
    {
        synchronized( Token.this )
        {
            tokenAvailable = true;
        }
    }

    public Token()
    {
        reset();
    }

    public boolean take()
    {
        // The read without the lock lets callers return false quickly once the token is gone;
        // checking again under the lock means only one thread can win.
        if ( tokenAvailable )
        {
            synchronized( Token.this )
            {
                if ( tokenAvailable )
                {
                    tokenAvailable = false;
                    return true;
                }
            }
        }
        return false;
    }
} // end Token
