/*
 * Holds one test item's name, its printed value and its unit, all as Strings.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class PhysicalDetailsInfo implements Serializable {

    private String testItemName;
    /**
     * printValue is text, so numeric results keep their original formatting, and any numeric
     * comparison needs parsing by the caller.
     */
    private String printValue;
    private String unit;

    public String getTestItemName() {
        return testItemName;
    }

    public void setTestItemName(String testItemName) {
        this.testItemName = testItemName;
    }

    public String getPrintValue() {
        return printValue;
    }

    public void setPrintValue(String printValue) {
        this.printValue = printValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
