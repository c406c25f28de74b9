/*
 * Describes a report category with its name, a linked document index id, an existence flag and a
 * count of report indexes.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class ReportClass implements Serializable {
    private String reportClass;//报告类别
    /**
     * Integer, not int, so it is null until set; unboxing it, as in int f = getExistFlag(), then
     * throws NullPointerException.
     */
    private Integer existFlag;//存在状态
    /**
     * Same boxing rule as existFlag: check for null before using the count in arithmetic or
     * comparisons.
     */
    private Integer reportClassCount;//报告索引数量
    private String docIndexId;//病历索引ID
    private String reportName;//文档名称

    public Integer getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(Integer existFlag) {
        this.existFlag = existFlag;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Integer getReportClassCount() {
        return reportClassCount;
    }

    public void setReportClassCount(Integer reportClassCount) {
        this.reportClassCount = reportClassCount;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public String getDocIndexId() {
        return docIndexId;
    }

    public void setDocIndexId(String docIndexId) {
        this.docIndexId = docIndexId;
    }

}
