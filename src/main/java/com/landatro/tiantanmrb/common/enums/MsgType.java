/*
 * Maps each SMS code purpose to the string sent as type; getCode returns the value given in the
 * constructor.
 */
package com.landatro.tiantanmrb.common.enums;

/**
 * 短信验证码类型（发送验证码接口的 type 参数）
 */
public enum MsgType {

    Msg_regist("1"),          // 注册
    MSG_RESET_PASSWORD("2"),  // 重置密码
    MSG_AMEND_PHONE("3");     // 修改手机号

    private String code;

    private MsgType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
