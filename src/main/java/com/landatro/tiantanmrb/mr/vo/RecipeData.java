/*
 * Holds one prescription: report number, order class, department, doctor, order time, hospital
 * number, end-of-use date, drug names, patient and visit ids, and a list of DocIndex entries.
 * getDrugs is the only accessor with logic: it creates an empty list on first read, so callers can
 * add drug names directly. The order time is a Date while the end-of-use date stays a String, so
 * the two cannot be compared without parsing.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处方
 */
public class RecipeData implements Serializable {

    /**
     * 报告编号
     */
    private String reportNo;

    /**
     * 处方类型
     */
    private String orderClass;

    /**
     * 开单科室
     */
    private String billDept;

    /**
     * 医嘱时间
     */
    private Date billDateTime;

    /**
     * 处方医生
     */
    private String billDoctor;

    /**
     * 就诊卡号，门诊是门诊号、住院是住院号
     */
    private String hospitalNo;


    /**
     * 结束使用时间
     */
    private String lastDrugsDate;

    /**
     * 药品名称
     */
    private List<String> drugs;

    private String patientId;//病人id
    private String visitId;//就诊id
    private ArrayList<DocIndex> docIndexs;//索引

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getOrderClass() {
        return orderClass;
    }

    public void setOrderClass(String orderClass) {
        this.orderClass = orderClass;
    }

    public String getBillDept() {
        return billDept;
    }

    public void setBillDept(String billDept) {
        this.billDept = billDept;
    }

    public Date getBillDateTime() {
        return billDateTime;
    }

    public void setBillDateTime(Date billDateTime) {
        this.billDateTime = billDateTime;
    }

    public String getBillDoctor() {
        return billDoctor;
    }

    public void setBillDoctor(String billDoctor) {
        this.billDoctor = billDoctor;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getLastDrugsDate() {
        return lastDrugsDate;
    }

    public void setLastDrugsDate(String lastDrugsDate) {
        this.lastDrugsDate = lastDrugsDate;
    }

    /**
     * Never returns null: a null field is replaced by a new empty ArrayList, which stays stored.
     * Example: on a fresh object, getDrugs().add("x") followed by getDrugs().size() gives 1.
     */
    public List<String> getDrugs() {
        if(drugs==null){
            drugs = new ArrayList<>();
        }
        return drugs;
    }

    /**
     * Passing null is allowed; the next getDrugs call replaces it with a new empty list.
     */
    public void setDrugs(List<String> drugs) {
        this.drugs = drugs;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    /**
     * Unlike getDrugs, this returns null until setDocIndexs has been called with a list.
     */
    public ArrayList<DocIndex> getDocIndexs() {
        return docIndexs;
    }

    public void setDocIndexs(ArrayList<DocIndex> docIndexs) {
        this.docIndexs = docIndexs;
    }
}
