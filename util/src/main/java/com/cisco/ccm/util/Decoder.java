/*
 * Turns a space-separated list of decimal integers into text by raising each number to the power
 * dBigInt modulo nBigInt and joining the resulting bytes.
 */
package com.cisco.ccm.util;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class Decoder {
    private static final String dStr = "1990925513220267841554974868855045786826657448735325754268744104550507572168337415035838750170502573829460576719471054370404355324674139814256823870015621";
    private static final String nStr = "10634441938132498759687712456102786236705542134379318143160738610369339806609793781523653565907766220011172832118024680094218553888720579939488684341398063";
    private static final BigInteger dBigInt = new BigInteger(dStr);
    private static final BigInteger nBigInt = new BigInteger(nStr);
    private static final int chunksize = 30;

    public String decode(String paramString) {
        StringTokenizer tokenizer = new StringTokenizer(paramString, " ");
        int numTokens = tokenizer.countTokens();
        BigInteger[] tokenArray = new BigInteger[numTokens];
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            tokenArray[count] = new BigInteger(tokenizer.nextToken().trim());
            count++;
        }
        for (int i = 0; i < numTokens; i++) {
            // Each token is replaced in place by its modPow result, which always lies below
            // nBigInt.
            tokenArray[i] = tokenArray[i].modPow(dBigInt, nBigInt);
        }

        // HERE BELOW WE GET THE INTEGERS TIME TO MAKE THEM BYTES

        byte[] byteArray = new byte[chunksize * numTokens];
        int outCount = 0;
        for (int j = 0; j < numTokens; j++) {
            // toByteArray gives minimal two's-complement bytes, so chunks are joined without
            // padding and the unused tail of the buffer stays zero.
            byte[] curBytes = tokenArray[j].toByteArray();
            for (int k = 0; k < curBytes.length; k++) {
                byteArray[outCount] = curBytes[k];
                outCount++;
            }
        }
        // Decoded with the platform default charset; trim drops characters up to U+0020, so it
        // also strips the trailing zero bytes.
        return new String(byteArray).trim();
    }

}
