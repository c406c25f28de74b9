/*
 * Maps visit kinds (outpatient, inpatient, physical exam, emergency) to codes 0 to 3 and Chinese
 * labels, resolving codes given as an Integer or a String.
 */
package com.landatro.tiantanmrb.common.enums;

/**
 *@Description: 就诊类型
 */
public enum VisitType {

    OUT_PATIENT(0,"门诊"),
    IN_HOSPITAL(1,"住院"),
    EXAMINATION(2,"体检"),
    EMERGENCY(3,"急诊");

    private String msg ="";
    private Integer code;

    private VisitType(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }
    /**
     * Gives the code as text, e.g. "1" for IN_HOSPITAL.
     */
    public String getCodeStr() {
        return code+"";
    }

    public String getMsg() {
        return msg==null?"":msg;
    }

    public static String getMsg(Integer code) {
        String rc = "";
        for (VisitType re : VisitType.values()) {
            if (re.code.intValue() == code.intValue()) {
                rc = re.msg;
                break;
            }
        }
        return rc;
    }

    public static VisitType getRc(Integer code){
        VisitType rc =null;
        for(VisitType re: VisitType.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re;
                break;
            }
        }
        return rc;
    }

    /**
     * Unlike the Integer overload, the string must parse as an int: null or non-numeric input
     * throws NumberFormatException to the caller, while an unlisted number such as "5" returns
     * null.
     */
    public static VisitType getRc(String code){
        VisitType rc =null;
        for(VisitType re: VisitType.values()){
            if(re.code.intValue() == Integer.parseInt(code)){
                rc =  re;
                break;
            }
        }
        return rc;
    }
}
