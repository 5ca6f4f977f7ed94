package com.drarimex.wlp.ideal.idealconnector.security;

import com.drarimex.wlp.ideal.idealconnector.IdealMpiProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Security {
    
    /**
     * Both maps index the same KeyStoreItem objects: one by alias, one by uppercase hex
     * fingerprint. Each key holds one item, the last one loaded.
     */
    private Map mAliasMap        =  Collections.synchronizedMap(new HashMap());
    private Map mFingerprintMap =  Collections.synchronizedMap(new HashMap());

  
/**
 * If init fails, the error is only logged. The instance keeps whatever entries were loaded before
 * the failure, possibly none.
 */
public Security() {
    try {
        init();
    }
    catch (Exception ex) {
        logger.error("exception in Security.init() " + ex);
    }
}

/**
 * Lädt die Schlüsseldatei
 */
private void init() throws Exception {
 logger.info("initialisiere SecurityMgr");
    mFingerprintMap.clear();
    int KeyStoreCount = Integer.parseInt(IdealMpiProperties.getIdealConfigEntry("core.security.KeyStoreCount"));
    int i;
    // Keystores are numbered 1 to KeyStoreCount inclusive. A count of 0 loads nothing, and a
    // non-numeric count throws NumberFormatException.
    for (i=1;i<KeyStoreCount+1;i++) {
        String sKeyStoreFileName = IdealMpiProperties.getIdealConfigEntry("core.security." + i + ".KeyStoreFileName");
        String sKeyStorePassword = IdealMpiProperties.getIdealConfigEntry("core.security." + i + ".KeyStorePassword");
        KeyStore mKeyStore = getKeyStore(sKeyStoreFileName,sKeyStorePassword);
        Enumeration aliases =  mKeyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias;
            String fingerprint;
            alias = (String)aliases.nextElement();
            X509Certificate cert = (X509Certificate)mKeyStore.getCertificate(alias);
            fingerprint = createFingerprint(cert);
            // Duplicate fingerprints or aliases are only logged. The put calls below replace the
            // earlier entry, so the keystore loaded later wins.
            if (mFingerprintMap.containsKey(fingerprint)) {
                logger.warn("The following fingerprint already exists in other file beside " + sKeyStoreFileName);
                logger.warn(fingerprint);
            }
            if (mAliasMap.containsKey( alias))
                logger.warn("The alias " + alias + " already exists in other file beside " + sKeyStoreFileName);
            // Each item keeps the whole keystore and its password so that keys can be recovered
            // later by alias.
            KeyStoreItem item = new KeyStoreItem(mKeyStore, sKeyStorePassword, alias, fingerprint);
            mFingerprintMap.put(fingerprint,item);
            mAliasMap.put(alias,item);
        }
    }
}

private KeyStore getKeyStore(String pKeyStoreFileName, String pKeyStorePassword)
        throws FileNotFoundException,CertificateException, NoSuchAlgorithmException,
        IOException,KeyStoreException {
    logger.debug("keyStoreFileName="+pKeyStoreFileName);
    // The classpath is searched first. If nothing is found there, the configured name is opened as
    // a plain file path.
    URL keyStoreUrlWebinf = searchFile(pKeyStoreFileName);
    InputStream keyStoreInputStream = keyStoreUrlWebinf == null
            ? new FileInputStream(pKeyStoreFileName) : keyStoreUrlWebinf.openStream();
    
    // Only JKS-format keystores can be loaded here.
    KeyStore ks = KeyStore.getInstance("JKS");
    char[] password = pKeyStorePassword.toCharArray();    
    try {
        ks.load(keyStoreInputStream, password);
    } finally {
        keyStoreInputStream.close();
    }
    
    return ks;
}
/**
 * Methode die die KeyStore im CLASSPATH sucht
 * @param keystoreFile   - der Name des KeyStores
 * @return URL gibt den URL des KeyStores zurück oder null
 */
private URL searchFile(String keystoreFile){
    logger.debug("SecurityMgr - searchFile");
    try{
        String path = keystoreFile;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration e = loader.getResources(path);
        // es wurde nichts gefunden ...
        if(!e.hasMoreElements()) return null;
        // sonst wird der URL des ersten Fundorts zurückgegeben ...
        return (URL)e.nextElement();
    } catch(IOException error){
        logger.error(error.getMessage(), error);
    }
    return null;
}

public String createFingerprint(String certAlias) throws
                KeyStoreException,CertificateEncodingException {
        // The alias must have been loaded by init. Otherwise item is null and the next line fails.
        KeyStoreItem item = (KeyStoreItem)mAliasMap.get(certAlias);
        return createFingerprint(item.getKeyStore(), certAlias);
}

/**
 * Method createFingerprint.
 * Berechnet den "Fingerabdruck" eines Zertifikates
 * @param keyStore   - der KeyStore mit dem Zertifikat
 * @param certAlias  - der Aliasname des Knotens
 * @return String    - gibt als String eine Sequenz von Zahlen zwischen 0 und 9 und
 *                     Großbuchstaben zurück
 */
public String createFingerprint(KeyStore keyStore, String certAlias) throws
                KeyStoreException,CertificateEncodingException {
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(certAlias);
        return createFingerprint(cert);
}
public String createFingerprint(X509Certificate cert) throws
                KeyStoreException,CertificateEncodingException {    
         /*
        * Create SHA1 object, initialize and feed with data
        */
       SHA1 sha1 = new SHA1();
       sha1.init();
       sha1.update(cert.getEncoded());
       sha1.finish();
       /*
        * convert the digest to a hex string
        */
       byte[] fingerprint = sha1.getDigest();
       String Ret = "";
       for (int i = 0; i < fingerprint.length; i++) {
           // toHexString sign-extends negative bytes. For example, byte -1 gives "ffffffff", and
           // the last two chars give "ff". Byte 10 gives "a", which becomes "00a" and then "0a".
           // Each byte always yields exactly two chars.
           String f = "00"+Integer.toHexString(fingerprint[i]);
           Ret += f.substring(f.length()-2);
       }
       // Jetzt wird es Großgeschrieben wegen der Vergleicherei
       Ret = Ret.toUpperCase();
       return Ret;
}
/**
 * Signiert einen Text mit dem privaten Schlüssel des Alias (SHA1withRSA).
 *
 *@param keyAlias   der Alias des privaten Schlüssels
 *@param UnEncoded  der zu signierende String
 *@return byte[]    die Signatur als byte[]
 *@throws KeyStoreException
 *
 *Hinweis: Soll der encodierte Text per SSL übermittelt werden, so muß dieser noch Base64Binary-encodiert werden. 
 */
public byte[] rsaEncodePrivateByAlias(String keyAlias, String UnEncoded)
        throws KeyStoreException ,CertificateEncodingException,NoSuchAlgorithmException
        ,UnrecoverableKeyException ,NoSuchProviderException
        ,InvalidKeyException, SignatureException {

        /*
        * Get the private key
        */
        KeyStoreItem item = (KeyStoreItem)mAliasMap.get(keyAlias);       
        // The private key is recovered with the keystore password, so the key entry must use that
        // same password.
        Key genericKey
           = item.getKeyStore().getKey(keyAlias,item.getKeyStorePassword());
        // instanceof is also false for null, so a missing key raises InvalidKeyException as well.
        if (!(genericKey instanceof RSAPrivateKey)) {
            logger.error("Alias " + keyAlias + " is not pointing to a private key");
            throw new InvalidKeyException();
        }   
        RSAPrivateKey key = (RSAPrivateKey)genericKey;
        
       /*
       * Create signature object
       */
       Signature sig = Signature.getInstance("SHA1withRSA");
       sig.initSign(key);
       // getBytes uses the platform default charset. The verifier must encode the text the same
       // way, or verification fails.
       byte[] UnencodedBytes = UnEncoded.getBytes();
       sig.update(UnencodedBytes);
       return sig.sign();
    }
    /**
     * Prüft eine Signatur mit dem öffentlichen Schlüssel zum Fingerabdruck
     * @param fingerprint Fingerabdruck des Zertifikats
     * @param sig die zu prüfende Signatur
     * @param message Die Nachricht
     * @return boolean true, wenn die Signatur gültig ist
     * @throws KeyStoreException
     * @throws CertificateEncodingException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws CertificateException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public boolean rsaDecodePublicByFingerprint(String fingerprint, byte[] sig, String message)
    throws KeyStoreException, CertificateEncodingException
    ,NoSuchAlgorithmException,UnrecoverableKeyException
    ,CertificateException,NoSuchProviderException
    ,InvalidKeyException,SignatureException {
        /*
        * Get the certificate
        */
        
        KeyStoreItem item = (KeyStoreItem) mFingerprintMap.get(fingerprint);
        // Fingerprints are stored in uppercase hex, so the lookup succeeds only for an exact
        // uppercase match.
        if (item == null) {
            logger.error("Fingerprint not found");
            throw new KeyStoreException();
        }
        String certAlias = item.getAlias();
        X509Certificate cert = (X509Certificate)item.getKeyStore().getCertificate(certAlias);
        
        // Sollte es sich nicht um ein Zertifikat handeln, so sollte es sich dennoch um den
        // öffentlichen Schlüssel handeln
        RSAPublicKey publicKey;
        // An alias without a certificate is still accepted if it holds an RSA public key.
        if (cert == null) {
            logger.warn("Alias " + certAlias +
            " does not point to a certificate");
            
            Key genericKey
                = item.getKeyStore().getKey(certAlias,item.getKeyStorePassword());
            
            if (genericKey == null ||
                    !(genericKey instanceof RSAPublicKey)) {
                logger.error("Alias " + certAlias +
                " does not point to a valid certificate");
                throw new CertificateException();
            }
            
            publicKey = (RSAPublicKey) genericKey;
        } else {
            // The certificate must carry an RSA key for this cast to succeed.
            publicKey = (RSAPublicKey) cert.getPublicKey();
        }

        /*
         * Create signature object
         */
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey);
        signature.update(message.getBytes());
        // Returns false for a mismatch. A malformed signature raises SignatureException instead.
        return signature.verify(sig);
    }
    
    private static Logger logger = Logger.getLogger(Security.class);

}
