/*
 * Pairs a drug name with its usage text, both plain Strings with no parsing or checks.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 功能：用药提醒消息中的药品（get_drug_msg 的一项）
 */
public class DrugRemindInfo {

    private String drugName;        //药名
    private String drugUseDesc;     //用法

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugUseDesc() {
        return drugUseDesc;
    }

    public void setDrugUseDesc(String drugUseDesc) {
        this.drugUseDesc = drugUseDesc;
    }
}
