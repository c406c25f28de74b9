/*
 * Describes one report type: its code, its display name, a count and the ReportClass entries under
 * it. The count is stored on its own and is never checked against the size of reportClasses.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 报告类型 with its classes (REPORT_TYPE_PATH)
 */
public class ReportType implements Serializable {

    private String reportType;
    private String reportTypeName;
    /**
     * A boxed Integer, so it stays null rather than 0 when unset, and unboxing it then throws.
     */
    private Integer reportTypeCount;
    /**
     * May be null or empty. The getter and setter pass the reference through without copying.
     */
    private List<ReportClass> reportClasses;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportTypeName() {
        return reportTypeName;
    }

    public void setReportTypeName(String reportTypeName) {
        this.reportTypeName = reportTypeName;
    }

    public Integer getReportTypeCount() {
        return reportTypeCount;
    }

    public void setReportTypeCount(Integer reportTypeCount) {
        this.reportTypeCount = reportTypeCount;
    }

    public List<ReportClass> getReportClasses() {
        return reportClasses;
    }

    public void setReportClasses(List<ReportClass> reportClasses) {
        this.reportClasses = reportClasses;
    }
}
