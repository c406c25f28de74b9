/*
 * Builds the CryptoObject for a fingerprint prompt. It creates an AES/CBC/PKCS7 key under one
 * fixed alias in the Android KeyStore, with user authentication required, and returns a cipher set
 * up to encrypt with it. API 23 is required, since KeyGenParameterSpec exists from that level.
 * Every failure is thrown to the caller.
 */
package com.landatro.tiantanmrb.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹验证用的加密对象：Android KeyStore 中一把须经指纹验证才能使用的 AES 密钥。
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCryptoProvider {

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_NAME = "fingerprint_login_key";

    /**
     * 每次生成新密钥，指纹变更后旧密钥失效也不影响下次验证。
     */
    public FingerprintManagerCompat.CryptoObject createCryptoObject() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // The KeyStore must be loaded before any key can be read; null means no password or input
        // stream is given.
        keyStore.load(null);
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        // The key can encrypt and decrypt, but setUserAuthenticationRequired(true) means the
        // cipher only works after the user authenticates, e.g. through the fingerprint prompt this
        // object is handed to.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        // Generating under the same alias replaces any earlier key stored as KEY_NAME.
        keyGenerator.generateKey();
        // The key is read back from the store by alias; a KeyStore key needs no password, hence
        // null.
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // Initialised for encryption only; a random IV is created for this session.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
