/*
 * Holds a loaded key store with its password, one alias and that alias's fingerprint, set once in
 * the constructor and read through getters.
 */
package com.drarimex.wlp.ideal.idealconnector.security;

import java.security.KeyStore;

public class KeyStoreItem {

    private KeyStore mKeyStore;
    private String mKeyStorePassword;
    private String mAlias;
    private String mFingerprint;
    
public KeyStoreItem(KeyStore pKeyStore,String pKeyStorePassword,String pAlias, String pFingerprint) {
    mKeyStore  = pKeyStore;
    mKeyStorePassword = pKeyStorePassword;
    mAlias = pAlias;
    mFingerprint = pFingerprint;
}

// getter
public KeyStore getKeyStore() {
    return mKeyStore;
}
/**
 * Each call builds a new char array from the stored string, and a null password throws here.
 */
public char[] getKeyStorePassword() {
    return mKeyStorePassword.toCharArray();
}
public String getAlias() {
    return mAlias;
}
public String getFingerprint() {
    return mFingerprint;
}
}
