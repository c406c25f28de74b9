/*
 * One page of clinic visit records: the page number and the ClinicVisitRecord items on that page.
 * currentPage defaults to 0 when unset. content is handed out and stored as the same List
 * reference, with no copy.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 分页返回的就诊记录（CLINIC_VISIT_LIST_PATH）
 */
public class VisitRecordWrapper implements Serializable {
    private int currentPage;//当前页
    private List<ClinicVisitRecord> content;//当前页的就诊记录

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<ClinicVisitRecord> getContent() {
        return content;
    }

    public void setContent(List<ClinicVisitRecord> content) {
        this.content = content;
    }
}
