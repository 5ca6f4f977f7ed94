package com.drarimex.wlp.ideal.idealconnector.security;

/**
 * Base64 for the tokenCode and signatureValue of the iDEAL messages.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Line breaks and other white space in the text are skipped.
     */
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
