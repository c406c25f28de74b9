package com.landatro.tiantanmrb.util.alipay;

/**
 * 支付宝配置
 */
public class AlipayConfig {

    /** the app's id on the Alipay open platform (sent to the server as alipayAppid) */
    public static final String APP_ID = "YOUR_ALIPAY_APP_ID";
}
