/*
 * Serializable holder for one hospital: id, hospital number, name and a partner flag, plus
 * hospitalName_custom, which only a setter fills. The four-argument constructor sets the listed
 * fields and leaves hospitalName_custom null.
 */
package com.landatro.tiantanmrb.others.vo;

import java.io.Serializable;

/**
 * 医院信息 (HOSPITAL_LIST_PATH; isPartner 1 = partner hospital)
 */
public class HospitalInfo implements Serializable {

    private Long id;
    private String hospitalNo;
    private String hospitalName;
    /**
     * Kept as an Integer, so it can be null when the data gives no flag; compare it with equals or
     * check for null before unboxing.
     */
    private Integer isPartner;
    /** the name a user typed for a hospital of his own (not stored) */
    private String hospitalName_custom;

    public HospitalInfo() {
    }

    /**
     * Leaves hospitalName_custom null; only setHospitalName_custom fills it.
     */
    public HospitalInfo(Long id, String hospitalNo, String hospitalName, Integer isPartner) {
        this.id = id;
        this.hospitalNo = hospitalNo;
        this.hospitalName = hospitalName;
        this.isPartner = isPartner;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public Integer getIsPartner() {
        return isPartner;
    }

    public void setIsPartner(Integer isPartner) {
        this.isPartner = isPartner;
    }

    public String getHospitalName_custom() {
        return hospitalName_custom;
    }

    public void setHospitalName_custom(String hospitalName_custom) {
        this.hospitalName_custom = hospitalName_custom;
    }
}
