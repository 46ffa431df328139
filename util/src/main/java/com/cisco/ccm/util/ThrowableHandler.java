/*
 * Helpers for handling throwables: getStackTrace renders a throwable's stack trace as a String,
 * and check logs the given trace and rethrows a throwable that is one of three fatal Error types.
 */
package com.cisco.ccm.util;

import com.cisco.services.tracing.Trace;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public final class ThrowableHandler
{
    private static Class[] errorList = 
        { ThreadDeath.class, OutOfMemoryError.class, StackOverflowError.class };

    public static final String getStackTrace( Throwable t )
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the writer flushes it, so the bytes are complete before they are read.
        PrintWriter pw = new PrintWriter( baos );
        t.printStackTrace( pw );
        pw.close();

        return new String( baos.toByteArray() );
    }

    public static final void check( String name, Throwable t, Trace trace )
        throws Error
    {
        // Any other throwable, including subclasses outside the list, returns normally so the
        // caller can carry on.
        for ( int i = 0; i < errorList.length; i++ )
        {
            if ( errorList[ i ].isInstance( t ) )
            {
                trace.println( name + ": unrecoverable error (" +
                    errorList[ i ].getName() + ") occurred: " + t );
                throw ( Error )t;
            }
        }
    }
}
