/*
 * Holds five independent lists of String values used as filter criteria: medical types, visit
 * types, visit dates, diseases and report types.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterCondition implements Serializable {

    private ArrayList<String> medicalTypes;//就诊类型
    private ArrayList<String> visitTypes;//诊疗类型
    private ArrayList<String> visitDates;//就诊日期
    private ArrayList<String> diseases;//疾病
    private ArrayList<String> reportType;//医学报告

    /**
     * Each field is null until its setter runs, and getters hand back the stored list itself, so
     * adding to a returned list changes this condition.
     */
    public ArrayList<String> getMedicalTypes() {
        return medicalTypes;
    }

    public void setMedicalTypes(ArrayList<String> medicalTypes) {
        this.medicalTypes = medicalTypes;
    }

    public ArrayList<String> getVisitTypes() {
        return visitTypes;
    }

    public void setVisitTypes(ArrayList<String> visitTypes) {
        this.visitTypes = visitTypes;
    }

    /**
     * Visit dates are kept as Strings, so their format is whatever the caller puts in; nothing
     * here parses or checks them.
     */
    public ArrayList<String> getVisitDates() {
        return visitDates;
    }

    public void setVisitDates(ArrayList<String> visitDates) {
        this.visitDates = visitDates;
    }

    public ArrayList<String> getDiseases() {
        return diseases;
    }

    public void setDiseases(ArrayList<String> diseases) {
        this.diseases = diseases;
    }

    public ArrayList<String> getReportType() {
        return reportType;
    }

    public void setReportType(ArrayList<String> reportType) {
        this.reportType = reportType;
    }
}
