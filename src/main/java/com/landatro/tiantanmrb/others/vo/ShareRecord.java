/*
 * Serializable record for one shared report, with underscore field names and matching accessors.
 * ShareManageActivity parses a list of these from the server, groups them by share_date, sends
 * share_id to stop a share, and passes a whole record as an Intent extra, which relies on
 * Serializable.
 */
package com.landatro.tiantanmrb.others.vo;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so list removal and any lookup of a record match only
 * the same instance.
 */
public class ShareRecord implements Serializable {

    /** 分享ID */
    private String share_id;

    /** 文档索引ID */
    private String doc_index_id;

    /** 报告名称 */
    private String report_name;

    /** 患者姓名 */
    private String patient_name;

    /** 就诊日期 */
    private String visit_date;

    /** 就诊类型 */
    private String visit_type;

    /** 分享链接*/
    private String share_url;

    /** 分享分组日期*/
    private String share_date;

    /** 报告类型 */
    private String report_type;

    /**
     * Sent as the id parameter of the stop-share request.
     */
    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getDoc_index_id() {
        return doc_index_id;
    }

    public void setDoc_index_id(String doc_index_id) {
        this.doc_index_id = doc_index_id;
    }

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getVisit_type() {
        return visit_type;
    }

    public void setVisit_type(String visit_type) {
        this.visit_type = visit_type;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Grouping key in ShareManageActivity.groupByDate: records whose strings are equal land in the
     * same group, compared as text.
     */
    public String getShare_date() {
        return share_date;
    }

    public void setShare_date(String share_date) {
        this.share_date = share_date;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }
}
