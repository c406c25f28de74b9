/*
 * Summarises one report: document id, name, report class, visit id and time, and an existence
 * flag.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.Date;

public class ReportInfo implements Serializable {

    private String docId;//病历id
    private String reportName;//文件名称
    private Date visitDateTime;//就诊时间
    private String visitId;//就诊ID
    private String reportClass;//报告类别
    /**
     * A primitive int, so an unset flag reads as 0 and cannot be told apart from an explicit 0;
     * ReportClass holds the same flag as a nullable Integer instead.
     */
    private int existFlag;//存在状态

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Date getVisitDateTime() {
        return visitDateTime;
    }

    /**
     * Stores the Date reference itself, so changing that Date later, for example with setTime,
     * also changes this report's visit time.
     */
    public void setVisitDateTime(Date visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public int getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(int existFlag) {
        this.existFlag = existFlag;
    }
}
