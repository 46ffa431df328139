/*
 * Turns a string into space-separated decimal numbers. Its bytes are cut into 16-byte chunks, each
 * chunk is read as a BigInteger, and each value is raised to the fixed exponent eBigInt modulo
 * nBigInt. The last chunk is left-padded with zero bytes. An empty or null input gives an empty
 * string.
 */
package com.cisco.ccm.util;

import java.math.BigInteger;

public class Encoder
{
    private static final String eStr =
        "65537";

    private static final String nStr =
        "10634441938132498759687712456102786236705542134379318143160738610369339806609793781523653565907766220011172832118024680094218553888720579939488684341398063";

    private static final BigInteger eBigInt = new BigInteger( eStr );

    private static final BigInteger nBigInt = new BigInteger( nStr );

    /**
     * Number of bytes in each block; all offsets are multiples of this.
     */
    private static final int chunksize = 16;

    private byte[] getChunk( byte[] src, int chunkIndex )
    {
        byte[] x = new byte[chunksize];

        int pos = chunksize * chunkIndex;
        for( int i = 0; i < chunksize; i++ )
        {
            x[ i ] = src[ pos + i ];
        }

        return x;
    }

    public String encode( String src )
    {
        if( src == null )
        {
            src = "";
        }

        byte[] srcBytes = src.getBytes();

        int size = srcBytes.length;

        // Rounds up to whole chunks. For example, 20 bytes gives chunks 2 and offset 12, so the
        // last chunk is 12 zero bytes followed by bytes 16 to 19.
        int chunks = size / chunksize;

        int offset = 0;

        if( ( size % chunksize ) > 0 )
        {
            chunks++;
            offset = chunksize - ( size % chunksize );
        }

        BigInteger[] encodedChunks = new BigInteger[chunks];

        for( int i = 0; i < chunks; i++ )
        {
            byte[] chunk = null;
            if( chunks == ( i + 1 ) )
            {
                // This is a partial chunk that needs to be zero blanked with the
                // offset specified.
                chunk = getPaddedChunk( srcBytes, i, offset );
            }
            else
            {
                // Normal chunk, no padding required.
                chunk = getChunk( srcBytes, i );
            }

            // The chunk bytes are taken as a big-endian two's-complement value.
            encodedChunks[i] = new BigInteger( chunk );
        }

        for( int i = 0; i < chunks; i++ )
        {
            encodedChunks[i] = encodedChunks[i].modPow( eBigInt, nBigInt );
        }

        String encodeStr = "";
        for( int i = 0; i < chunks; i++ )
        {
            // The values keep their chunk order, separated by single spaces; trim removes the
            // space after the last value.
            encodeStr = encodeStr + encodedChunks[i].toString() + " ";
        }

        encodeStr = encodeStr.trim();

        return encodeStr;
    }

    /**
     * Puts numPaddedChars zero bytes first and then the rest of the source bytes from this chunk's
     * start, so the result always has chunksize bytes. When offset is 0 this is a plain copy.
     */
    private byte[] getPaddedChunk( byte[] src, int chunkIndex, int numPaddedChars )
    {
        byte[] x = new byte[chunksize];

        int srcPos = chunksize * chunkIndex;
        int chunkPos = 0;
        byte x0 = Byte.parseByte( "0" );
        for( int chunkPos0 = 0; chunkPos0 < numPaddedChars; chunkPos0++ )
        {
            x[ chunkPos ] = x0;
            chunkPos++;
        }
        for( int srcPos0 = 0; srcPos0 < chunksize - numPaddedChars; srcPos0++ )
        {
            x[ chunkPos ] = src[ srcPos + srcPos0 ];
            chunkPos++;
        }

        return x;
    }
}
