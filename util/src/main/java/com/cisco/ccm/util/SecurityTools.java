package com.cisco.ccm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class for security functionality.
 */
public class SecurityTools
{
	private SecurityTools()
	{
		;
	}

    /**
     * Get a message digest where the one way hash function is SHA. i.e.
     * SHA1( message + key ). This means only those familiar with the shared key
     * can correctly create the digest and thus be trusted.
     *
     * @param message Message to compute digest for.
     * @param key Private shared key to use in calculating digest.
     *
     * @return Digest for the message.
     */
    static public byte[] digest( byte[] message, String key )
        throws NoSuchAlgorithmException
    {
        MessageDigest md = null;

        // Return a MessageDigest object that implements the SHA digest algorithm.
        md = MessageDigest.getInstance( "SHA" );

        // Compute digest for all blocks to be signed and include the
        // secret key.
        md.update( message );
        md.update( key.getBytes() );

        return md.digest();
    }
}
