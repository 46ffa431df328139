/*
 * Builds a login blob of three length-prefixed parts, encodes it as the desktop sends it, and
 * parses it back the way the service does to check that the user id and password survive the round
 * trip.
 */
package com.cisco.ccm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The desktop login data: Base64 of [length][key][length][user id][length][password] (big-endian
 * lengths), RSA-encoded by Encoder, must come back through Decoder and Base64.decode.
 */
public class LoginBlobTest
{
    @Test
    public void loginDataDecodesToUserAndPassword()
    {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] user = "asst1".getBytes();
        byte[] password = "asst1pass".getBytes();
        // Twelve bytes hold the three 4-byte lengths; here 12 + 16 + 5 + 9 gives 42 bytes.
        byte[] blob = new byte[12 + key.length + user.length + password.length];
        int i = 0;
        for( byte[] part : new byte[][] { key, user, password } )
        {
            Endian.toUnswappedArray( part.length, blob, i );
            System.arraycopy( part, 0, blob, i + 4, part.length );
            i += 4 + part.length;
        }
        String loginData = new Encoder().encode( java.util.Base64.getEncoder().encodeToString( blob ) );

        // parsed as the service reads it
        byte[] data = Base64.decode( new Decoder().decode( loginData ) );
        i = 0;
        // Skips the key: its length field and bytes move i from 0 to 20, so the user id length
        // sits at 20, its bytes at 24, and the password length at 29.
        i += 4 + Endian.fromUnswappedArray( data, i );
        int userIDLength = Endian.fromUnswappedArray( data, i );
        String userID = new String( data, i + 4, userIDLength );
        i += 4 + userIDLength;
        int passwordLength = Endian.fromUnswappedArray( data, i );
        String passwd = new String( data, i + 4, passwordLength );

        assertEquals( "asst1", userID );
        assertEquals( "asst1pass", passwd );
    }
}
