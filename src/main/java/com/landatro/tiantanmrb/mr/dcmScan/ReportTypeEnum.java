/*
 * Maps numeric report-type codes to a lowercase key and a Chinese label, with static lookups by an
 * Integer or a numeric String. Each lookup scans values() in declaration order and returns the
 * first match. An unknown code gives an empty label, a null key, or a null constant.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

public enum ReportTypeEnum {

    /**
     * Codes run 0, 1, 2, 4 through 8; code 3 matches no constant.
     */
    OTHER(0, "other", "其它"),
    EXAMINE(1, "examine", "检验"),
    INSPECT(2, "inspect", "检查"),
    PATHOLOGY(4, "pathology", "病理"),
    RECIPE(5, "recipe", "处方"),
    MEDICAL_RECORD(6, "medical_record", "病历"),
    PHYSICAL_EXAMINATION(7, "physical_examination", "体检"),
    TAG_FLAG(8, "tags", "标签");

    private String msg = "";//返回信息
    private String value = "";

    private Integer code;

    private ReportTypeEnum(Integer code, String value, String msg) {
        this.code = code;
        this.msg = msg;
        this.value = value;
    }


    public Integer getCode() {
        return code;
    }

    /**
     * 获取消息
     */
    public String getMsg() {

        if (msg == null) {
            return "";
        } else {
            return msg;
        }
    }


    /**
     * 根据返回码获取消息
     *
     * @param code 返回码
     */

    public static String getMsg(Integer code) {
        // An unknown code such as 3 returns an empty string; a null code throws
        // NullPointerException when unboxed.
        String msg = "";
        ReportTypeEnum re[] = ReportTypeEnum.values();

        for (ReportTypeEnum rc : re) {
            if (rc.code.intValue() == code.intValue()) {
                msg = rc.msg;
                break;
            }
        }

        return msg;
    }

    /**
     * 根据返回码获取ReportTypeEnum对象
     */
    public static ReportTypeEnum getRc(Integer code) {

        ReportTypeEnum[] resultCodes = ReportTypeEnum.values();
        for (ReportTypeEnum resultCode : resultCodes) {
            if (resultCode.code.intValue() == code.intValue()) {
                return resultCode;
            }
        }
        return null;
    }



    /**
     * 根据返回码获取ReportTypeEnum对象
     */
    public static ReportTypeEnum getRc(String code) {

        // Null or empty input returns null. A non-numeric string makes parseInt throw inside the
        // loop, which is caught and printed, giving null. Example: "4" gives PATHOLOGY and "x"
        // gives null.
        if (code == null || "".equals(code)) {
            return null;
        }

        try {
            ReportTypeEnum[] resultCodes = ReportTypeEnum.values();
            for (ReportTypeEnum resultCode : resultCodes) {

                if (resultCode.code.intValue() == Integer.parseInt(code)) {
                    return resultCode;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;
    }


    public static String getValue(Integer code) {
        // An unknown code returns null here, while getMsg returns an empty string.
        String value = null;
        ReportTypeEnum re[] = ReportTypeEnum.values();

        for (ReportTypeEnum rc : re) {
            if (rc.code.intValue() == code.intValue()) {
                value = rc.value;
                break;
            }
        }

        return value;
    }

    public String getValue() {
        // Maps a null key to an empty string, like the instance getMsg.
        return value == null ? "" : value;
    }
}
