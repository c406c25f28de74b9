package com.landatro.tiantanmrb.common.http;

/**
 * The server's reply envelope {errCode, errMsg, data}; data is kept as its JSON text.
 */
public class BaseEntry {

    private int errCode;
    private String errMsg;
    private String data;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
