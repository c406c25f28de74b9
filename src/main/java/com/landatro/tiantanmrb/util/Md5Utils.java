/*
 * Hashes a string to MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters. Any failure, including a null text, is rethrown as IllegalStateException.
 */
package com.landatro.tiantanmrb.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5Utils {

    /**
     * @return 32位小写十六进制的MD5值
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns the signed byte into 0 to 255, so -1 prints as ff, and %02x pads
                // small values, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
