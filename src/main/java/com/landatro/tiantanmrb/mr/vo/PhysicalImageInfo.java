/*
 * Holds the IMG_ROWKEY, TESTAPPID and REPORT_NO strings of one image record, each with a plain
 * getter and setter.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class PhysicalImageInfo implements Serializable{

    /**
    * 图像ID
    */
    private String IMG_ROWKEY;

    /**
     * 批次号
     */
    private String TESTAPPID;
    private String REPORT_NO;

    /**
     * Accessor names keep the upper-case field names exactly, as in getIMG_ROWKEY and
     * setREPORT_NO, so renaming a field means renaming its two accessors as well.
     */
    public String getIMG_ROWKEY() {
        return IMG_ROWKEY;
    }

    public void setIMG_ROWKEY(String IMG_ROWKEY) {
        this.IMG_ROWKEY = IMG_ROWKEY;
    }

    public String getTESTAPPID() {
        return TESTAPPID;
    }

    public void setTESTAPPID(String TESTAPPID) {
        this.TESTAPPID = TESTAPPID;
    }

    public String getREPORT_NO() {
        return REPORT_NO;
    }

    public void setREPORT_NO(String REPORT_NO) {
        this.REPORT_NO = REPORT_NO;
    }
}
