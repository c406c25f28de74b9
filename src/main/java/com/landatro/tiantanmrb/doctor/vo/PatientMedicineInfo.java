/*
 * Wraps one page of visit records in content; the list stays null until it is set, so callers must
 * handle a reply that lacks it.
 */
package com.landatro.tiantanmrb.doctor.vo;

import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 患者就诊记录（医生或疾病下的就诊列表，分页返回）
 */
public class PatientMedicineInfo implements Serializable {
    private ArrayList<ClinicVisitRecord> content;//当前页的就诊记录

    public ArrayList<ClinicVisitRecord> getContent() {
        return content;
    }

    public void setContent(ArrayList<ClinicVisitRecord> content) {
        this.content = content;
    }
}
