/*
 * A plain holder for one popular doctor's details: five strings, each read and written through its
 * own getter and setter, with no checks, conversions or state shared between them.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 功能：热门医生类
 */
public class HotDoctor {

    /**
     * No field has a default, so each getter returns null until its setter runs, and every setter
     * takes null or empty text as it is.
     */
    private String doctorUserId;    //医生用户id
    private String headIcon;        //头像地址
    private String realName;        //姓名
    private String userTitle;       //职称
    private String deptName;        //科室

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
