package com.cisco.ccm.util;

/**
 * Base64 decoding of the login data.
 */
public class Base64
{
    /**
     * Decodes Base64 text. Line breaks and other characters outside the Base64 alphabet are
     * skipped.
     */
    public static byte[] decode( String src )
    {
        return java.util.Base64.getMimeDecoder().decode( src );
    }
}
