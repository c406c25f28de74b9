/*
 * Enumerates dictionary kinds, each with a numeric code, a Chinese display name, a dict code and a
 * type string. Lookups by dict code or by numeric code return the first match in declaration
 * order, or null when nothing matches.
 */
package com.landatro.tiantanmrb.common.enums;

public enum  DictType {
    ALLERGIC_TAG(0,"过敏史","allergic_tag","3"),
    MAIN_DISEASE_TAG(1,"主要疾病","disease_tag","4"),
    CUSTOMER_TAG(2,"自定义标签","custom_tag","5"),
    DISEASE_DATA(3,"疾病库","disease",""),
    DIAGNOSIS_DATA(4,"诊断关键词","diagnosis_key",""),
    USER_TAG(5,"自建标签库","user_tags",""),
    HOSPITAL_DATA(6,"机构列表","hospital_data",""),
    DEPT_DATA(7,"科室字典数据","dept_data","ks"),
    AD_UPDATE_FLAGE(8,"广告更新标识","ad_update_date","");

    private Integer code;
    private String dictName;
    private String type;
    private  String dictCode;

    /**
     * Arguments are stored in a different order from the fields: the third goes to dictCode and
     * the fourth to type, so ALLERGIC_TAG gets dictCode "allergic_tag" and type "3".
     */
    private DictType(Integer code, String msg,String dictCode,String type) {
        this.code = code;
        this.dictName = msg;
        this.dictCode=dictCode;
        this.type=type;
    }

    public Integer getCode() {
        return code;
    }

    public String getDictCode(){
        return dictCode==null?"":dictCode;
    }

    public String getType() {
        return type==null?"":type;
    }

    /**
     * An empty, null or unlisted code yields null, while "dept_data" yields DEPT_DATA.
     */
    public static DictType fromDictCode(String code){
        DictType rc =null;
        if(!"".equals(code)){
            for(DictType re: DictType.values()){
                if(re.dictCode.equals(code)){
                    rc =  re;
                    break;
                }
            }
        }

        return rc;

    }


    public static DictType getRc(Integer code){
        DictType rc =null;
        for(DictType re: DictType.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re;
                break;
            }
        }
        return rc;
    }

}
