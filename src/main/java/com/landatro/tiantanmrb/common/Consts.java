package com.landatro.tiantanmrb.common;

/**
 * 常量 (the charset name, the same as AppConstants.UTF8)
 */
public class Consts {

    public static final String UTF8 = AppConstants.UTF8;
}
