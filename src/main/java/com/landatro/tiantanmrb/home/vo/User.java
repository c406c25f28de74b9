/*
 * Holds the signed-in user: IDs, login name, mobile, avatar URL, ticket, and the current patient's
 * pid and name, all as Strings. With only the default constructor, mappers create it empty and
 * fill it through the setters.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 登录用户 (the login reply, kept as JSON by MainApplication.saveUser)
 */
public class User {

    private String userId;
    private String loginName;
    private String mobile;
    private String headIcon;
    private String ticket;
    private String currentPid;//当前就诊人
    /**
     * Goes with currentPid; setting one without the other leaves the two describing different
     * patients.
     */
    private String currentName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCurrentPid() {
        return currentPid;
    }

    public void setCurrentPid(String currentPid) {
        this.currentPid = currentPid;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }
}
