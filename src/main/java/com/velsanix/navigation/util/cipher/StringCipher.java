package com.velsanix.navigation.util.cipher;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text cipher for JSBridge: encode XORs the UTF-8 bytes of the content with the UTF-8 bytes of
 * the key (repeated) and returns Base64; decode undoes it with the same key. An empty key leaves
 * the bytes as they are (plain Base64).
 */
public class StringCipher
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String content, String key)
    {
        return Base64.encodeToString(xor(content.getBytes(UTF8), key), Base64.NO_WRAP);
    }

    public static String decode(String content, String key)
    {
        return new String(xor(Base64.decode(content, Base64.NO_WRAP), key), UTF8);
    }

    private static byte[] xor(byte[] data, String key)
    {
        byte[] k = key.getBytes(UTF8);
        for (int i = 0; k.length > 0 && i < data.length; i++)
        {
            data[i] ^= k[i % k.length];
        }
        return data;
    }
}
