/*
 * Holds one doctor's ID, name, title and hospital number as Strings, with plain getters and
 * setters; being Serializable, a whole instance can be put into an Intent.
 */
package com.landatro.tiantanmrb.doctor.vo;

import java.io.Serializable;

/**
 * 医生信息（SickVisitDetailActivity 的附加值 "doctor"）
 */
public class DoctorInfo implements Serializable {
    private String doctorId;//医生ID
    private String doctorName;//医生姓名
    private String eduationTitle;//职称（拼写同接口字段）
    private String hospitalNo;//医院编号

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * The accessors keep the field's spelling, so bean-based JSON mapping sees the property as
     * "eduationTitle"; renaming them changes that name.
     */
    public String getEduationTitle() {
        return eduationTitle;
    }

    public void setEduationTitle(String eduationTitle) {
        this.eduationTitle = eduationTitle;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }
}
