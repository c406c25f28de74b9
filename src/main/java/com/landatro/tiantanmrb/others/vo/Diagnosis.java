/*
 * Serializable holder for one diagnosis keyword: an id, the diagnosis name, and a diagnosisInput
 * string kept next to it, so it can be passed in intents or bundles.
 */
package com.landatro.tiantanmrb.others.vo;

import java.io.Serializable;

/**
 * 诊断关键字 (DIAGNOSIS_KEY_LIST_PATH)
 */
public class Diagnosis implements Serializable {

    private Long id;
    private String diagnosisName;
    private String diagnosisInput;

    public Diagnosis() {
    }

    /**
     * Fills all three fields at once; the no-argument constructor leaves them null for setters or
     * a deserializer to fill.
     */
    public Diagnosis(Long id, String diagnosisName, String diagnosisInput) {
        this.id = id;
        this.diagnosisName = diagnosisName;
        this.diagnosisInput = diagnosisInput;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDiagnosisName() {
        return diagnosisName;
    }

    public void setDiagnosisName(String diagnosisName) {
        this.diagnosisName = diagnosisName;
    }

    public String getDiagnosisInput() {
        return diagnosisInput;
    }

    public void setDiagnosisInput(String diagnosisInput) {
        this.diagnosisInput = diagnosisInput;
    }
}
