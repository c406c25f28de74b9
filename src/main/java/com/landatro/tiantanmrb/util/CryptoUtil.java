package com.landatro.tiantanmrb.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密 (share link parameters)
 */
public class CryptoUtil {

    /**
     * @param key at least 8 characters; its first 8 bytes are the DES key
     * @return the DES/ECB/PKCS5Padding cipher of the UTF-8 text, Base64 (no line breaks)
     */
    public static String encrypt(String plain, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
