/*
 * Maps the operation codes 1, 2 and 3 to add, edit and delete, each with a Chinese label, and
 * looks them up by scanning values().
 */
package com.landatro.tiantanmrb.common.enums;

public enum OperateType {

    ADD(1, "添加"),
    UPDATE(2,"编辑"),
    DELETE(3, "删除");

    private Integer code;
    private String msg;

    private OperateType(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg==null?"":msg;
    }


    /**
     * Returns the label for a code, or an empty string when no constant matches, e.g. 4; the code
     * must not be null, since it is unboxed.
     */
    public static String getMsg(Integer code){
        String rc ="";
        for(OperateType re: OperateType.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re.msg;
                break;
            }
        }
        return rc;
    }


    public static OperateType getRc(Integer code){
        OperateType rc =null;
        for(OperateType re: OperateType.values()){
            if(re.code.intValue() == code.intValue()){
                rc =  re;
                break;
            }
        }
        return rc;
    }

}
