package com.cisco.ccm.util;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class Decoder {
    private static final String dStr = "<RSA_PRIVATE_EXPONENT>";
    private static final String nStr = "11815100728083109994677485024426061245160837826354429553132012912498221073722401205645112502702063871566572783666515451255808490399739340621399110878578571";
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
            tokenArray[i] = tokenArray[i].modPow(dBigInt, nBigInt);
        }

        // HERE BELOW WE GET THE INTEGERS TIME TO MAKE THEM BYTES

        byte[] byteArray = new byte[chunksize * numTokens];
        int outCount = 0;
        for (int j = 0; j < numTokens; j++) {
            byte[] curBytes = tokenArray[j].toByteArray();
            for (int k = 0; k < curBytes.length; k++) {
                byteArray[outCount] = curBytes[k];
                outCount++;
            }
        }
        return new String(byteArray).trim();
    }

}
