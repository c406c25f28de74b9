/*
 * Lists report categories, each with a numeric code, an English value key and a Chinese label, and
 * resolves a code given as an Integer or a String into the constant, its label or its value key.
 * The codes skip 3, so every lookup for 3 finds no match.
 */
package com.landatro.tiantanmrb.common.enums;

public enum ReportTypeEnum {

    OTHER(0,"other","其它"),
    EXAMINE(1,"examine","检验"),
    INSPECT(2,"inspect","检查"),
    PATHOLOGY(4,"pathology","病理"),
    RECIPE(5,"recipe","处方"),
    MEDICAL_RECORD(6,"medical_record","病历"),
    PHYSICAL_EXAMINATION(7,"physical_examination","体检"),
    TAG_FLAG(8,"tags","标签");

    private String msg ="";
    private String value ="";
    private Integer code;

    private ReportTypeEnum(Integer code, String value, String msg) {
        this.code = code;
        this.msg = msg;
        this.value=value;
    }

    public Integer getCode() {
        return code;
    }


    public String getMsg() {
        return msg==null?"":msg;
    }

    /**
     * Falls back to an empty string when nothing matches, whereas the static getValue falls back
     * to null.
     */
    public static String getMsg(Integer code){
        String rc ="";
        for(ReportTypeEnum re: ReportTypeEnum.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re.msg;
                break;
            }
        }
        return rc;
    }

    public static ReportTypeEnum getRc(Integer code){
        ReportTypeEnum rc =null;
        for(ReportTypeEnum re: ReportTypeEnum.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re;
                break;
            }
        }
        return rc;
    }

    /**
     * Null or empty input returns null before any parsing; a non-numeric string makes parseInt
     * throw, which is caught and printed, so the result is also null, while "6" yields
     * MEDICAL_RECORD.
     */
    public static ReportTypeEnum getRc(String code){
        ReportTypeEnum rc =null;
        if (code==null||"".equals(code)){
            return rc;
        }
        try {
            for(ReportTypeEnum re: ReportTypeEnum.values()){
                if(re.code.intValue() == Integer.parseInt(code)){
                    rc =  re;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return rc;
    }

    public static String getValue(Integer code){
        String rc =null;
        for(ReportTypeEnum re: ReportTypeEnum.values()){
            if(re.code.intValue() == code.intValue()){
                rc = re.value;
                break;
            }
        }
        return rc;
    }

    /**
     * Unlike the static overload, this never returns null.
     */
    public String getValue() {
        return value!=null?value:"";
    }
}
