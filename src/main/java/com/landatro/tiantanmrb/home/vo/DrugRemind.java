/*
 * Holds one row of the drug reminder list: a usage text, a start date kept as a String, and the
 * row type.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 功能：用药提醒类；viewType 1 为分组标题行
 */
public class DrugRemind {

    private String drugUseDesc;     //用法描述
    private String drugStartDate;   //开始日期
    /**
     * An unset viewType is 0, so a row counts as a group title only when this is set to 1.
     */
    private int viewType;           //列表行类型

    public String getDrugUseDesc() {
        return drugUseDesc;
    }

    public void setDrugUseDesc(String drugUseDesc) {
        this.drugUseDesc = drugUseDesc;
    }

    public String getDrugStartDate() {
        return drugStartDate;
    }

    public void setDrugStartDate(String drugStartDate) {
        this.drugStartDate = drugStartDate;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
