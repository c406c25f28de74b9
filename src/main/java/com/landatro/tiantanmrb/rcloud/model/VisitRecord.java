/*
 * Serializable holder for a visit record attached to a consultation: visit type name, time,
 * diagnosis and department. All four are plain Strings with no format enforced, so visitTime is
 * shown or parsed as the server sent it.
 */
package com.landatro.tiantanmrb.rcloud.model;

import java.io.Serializable;

/**
 * 咨询单所附的就诊记录
 */
public class VisitRecord implements Serializable {

    private String visitTypeName;//就诊类型
    private String visitTime;//就诊时间
    private String diagnosis;//诊断
    private String deptName;//科室

    public String getVisitTypeName() {
        return visitTypeName;
    }

    public void setVisitTypeName(String visitTypeName) {
        this.visitTypeName = visitTypeName;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
