package com.drabetia.dictionary.english;

/**
 * The dictionary's hidden texts are not decoded here: by the project's rules nothing hidden is
 * decoded, so both calls hand back the text they are given, unchanged.
 */
public class StringDecrypter {

    public static String decrypt(String text) {
        return text;
    }

    public static String decryptEncryptedCode(String text, int id) {
        return text;
    }
}
