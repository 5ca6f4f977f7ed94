/*
 * Builds a SHA-1 digest in steps. init must run first, because update and finish use the
 * MessageDigest it creates, and getDigest gives null until finish has run.
 */
package com.drarimex.wlp.ideal.idealconnector.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest, fed in steps: init, update, finish, then getDigest.
 */
public class SHA1 {

    private MessageDigest md;
    private byte[] digest;

    public void init() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        digest = null;
    }

    public void update(byte[] input) {
        md.update(input);
    }

    public void finish() {
        digest = md.digest();
    }

    public byte[] getDigest() {
        return digest;
    }
}
