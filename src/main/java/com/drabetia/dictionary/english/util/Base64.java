package com.drabetia.dictionary.english.util;

/**
 * Base64 decoding with a checked exception for bad input; the decoding itself is android.util.Base64's.
 */
public class Base64 {

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
