/*
 * Pairs a request order number with the report content as two String fields; both stay null until
 * set, and nothing validates them.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class DocStream implements Serializable {
    private String orderNo;   //	申请单号
    private String reportValue;	//报告内容

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getReportValue() {
        return reportValue;
    }

    public void setReportValue(String reportValue) {
        this.reportValue = reportValue;
    }
}
