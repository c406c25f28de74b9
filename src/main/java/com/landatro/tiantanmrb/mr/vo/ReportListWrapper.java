/*
 * Groups the record indexes of one report type within a single visit, with the type code and its
 * display name. When serialized, the actual List object and each DocIndex in it must be
 * serializable too.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 一次就诊下某一报告类型的报告列表（SELECT_BY_VISIT_PATH 返回的一组）
 */
public class ReportListWrapper implements Serializable {
    private String reportType;//报告类型
    private String reportTypeName;//报告类型名称
    private List<DocIndex> docIndexs;//该类型下的病历索引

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

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<DocIndex> getDocIndexs() {
        return docIndexs;
    }

    public void setDocIndexs(List<DocIndex> docIndexs) {
        this.docIndexs = docIndexs;
    }
}
