/*
 * Checks input formats with precompiled regexes. Each isValid/isNormal method calls matches(), so
 * the whole string must fit the pattern. toStringArray copies a string collection into an array.
 */
package com.landatro.tiantanmrb.util;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Validator {

    /** 手机号：1开头的11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 密码：6-20位英文、数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /** 用户名：3-20位中文、英文、数字或下划线 */
    private static final Pattern USERNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{3,20}$");
    /** 姓名：1-20位中文、英文，可含间隔号和空格 */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z·. ]{1,20}$");
    /** 普通字符：中文、英文、数字 */
    private static final Pattern NORMAL_STRING = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");

    public static boolean isValidMobile(String mobile) {
        // For example, 13812345678 passes, and 12812345678 fails on its second digit. A null
        // argument throws rather than returning false.
        return MOBILE.matcher(mobile).matches();
    }

    public static boolean isValidPassword(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public static boolean isValidUsername(String username) {
        return USERNAME.matcher(username).matches();
    }

    public static boolean isValidName(String name) {
        // Besides Chinese characters and letters, the allowed set is the middle dot, the period
        // and the space, for 1 to 20 characters in all.
        return NAME.matcher(name).matches();
    }

    /**
     * The + quantifier rejects the empty string, and there is no length limit.
     */
    public static boolean isNormalString(String text) {
        return NORMAL_STRING.matcher(text).matches();
    }

    public static String[] toStringArray(Collection<String> values) {
        // The array passed in is sized to the collection, so toArray fills it and returns it
        // directly.
        return values.toArray(new String[values.size()]);
    }
}
