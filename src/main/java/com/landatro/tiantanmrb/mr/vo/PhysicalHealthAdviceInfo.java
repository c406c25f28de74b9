/*
 * One health-check finding and the advice for it, held as two plain strings. The class is
 * Serializable so it can travel in an Intent or Bundle. Neither field is checked, so either may be
 * null.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

/**
 * 体检健康建议（MEDICAL_SUGGEST_PATH 返回的一项）
 */
public class PhysicalHealthAdviceInfo implements Serializable {
    private String remark;//问题描述
    private String examSuggest;//健康建议

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExamSuggest() {
        return examSuggest;
    }

    public void setExamSuggest(String examSuggest) {
        this.examSuggest = examSuggest;
    }
}
