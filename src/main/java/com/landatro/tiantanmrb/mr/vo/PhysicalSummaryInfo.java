/*
 * Carries one division name with its summary text and a display-type string, plus the eid and
 * testAppId values, all as plain Strings exposed through getters and setters.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class PhysicalSummaryInfo implements Serializable {
    private String eid;
    private String testAppId;
    /**
     * 分区名称
     */
    private String divisionName;
    /**
     * 分区描述/简要结论
     */
    private String divisionSummary;
    /**
     * 显示方式
     */
    private String displayType;

    public String getTestAppId() {
        return testAppId;
    }

    public void setTestAppId(String testAppId) {
        this.testAppId = testAppId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    /**
     * displayType is free text; nothing here restricts it to a fixed set of values.
     */
    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    /**
     * divisionSummary starts null and no getter supplies a default, so display code must handle a
     * missing summary.
     */
    public String getDivisionSummary() {
        return divisionSummary;
    }

    public void setDivisionSummary(String divisionSummary) {
        this.divisionSummary = divisionSummary;
    }
}
