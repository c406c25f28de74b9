/*
 * Turns any text into a fixed-length lowercase hex string that can be used as a file name.
 */
package com.landatro.imageloader.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlUtil {

    /**
     * 缓存键：URL（或图片rowkey）文字的MD5十六进制串，也用作磁盘缓存的文件名
     */
    public static String toCacheKey(String text) {
        try {
            // UTF-8 keeps the key the same whatever the platform charset is. The 16 digest bytes
            // become 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte -1 into 255, printed as ff; %02x pads 10 to 0a.
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
