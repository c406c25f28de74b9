/*
 * Serializable record of a self-entered medical visit: hospital, department, doctor, diagnosis,
 * dates and visit type as strings, plus the list of documents uploaded with it. Nothing is
 * validated, so any field may be null. To write this object into an Intent, each CustomDocInfo in
 * a non-empty list must also be serializable, or writing throws NotSerializableException.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 自建病历信息，随照片一起上传（UPDATE_VISIT_IMGS_PATH）；以 Intent 附加值 "customMrInfo" 传递
 */
public class CustomMrInfo implements Serializable {
    private ArrayList<CustomDocInfo> doucuments;//上传的文档（拼写同接口字段）
    private String diagnosis;//诊断
    private String doctorName;//医生
    /**
     * Dates are kept as plain strings, and no format is enforced here.
     */
    private String endDateTime;//出院日期
    private String hospitalName;//医院名称
    private String hospitalNo;//医院编号
    /**
     * Kept as sent and received, with no check.
     */
    private String pid;
    private String startDateTime;//就诊日期
    /**
     * Stored as a string, with no check against the signed-in user.
     */
    private String userId;
    private String visitDept;//就诊科室
    private String visitDeptCode;//科室编码
    /**
     * A free string; nothing here limits it to known values.
     */
    private String visitType;//就诊类型

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this record.
     */
    public ArrayList<CustomDocInfo> getDoucuments() {
        return doucuments;
    }

    /**
     * Keeps the caller's list reference; later changes the caller makes to that list show up here.
     */
    public void setDoucuments(ArrayList<CustomDocInfo> doucuments) {
        this.doucuments = doucuments;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVisitDept() {
        return visitDept;
    }

    public void setVisitDept(String visitDept) {
        this.visitDept = visitDept;
    }

    public String getVisitDeptCode() {
        return visitDeptCode;
    }

    public void setVisitDeptCode(String visitDeptCode) {
        this.visitDeptCode = visitDeptCode;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }
}
