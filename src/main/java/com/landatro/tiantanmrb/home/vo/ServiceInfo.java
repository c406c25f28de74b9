/*
 * Describes one service entry as a plain Serializable bean: the tenant it belongs to, its name and
 * description, its icon and type, and the page it should open. The class only stores these values
 * and applies no rule linking iconOpenFlag to either address.
 */
package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
    private String hospitalNo;      //租户id
    /**
     * Int fields read 0 when absent from the data; String fields stay null, and their getters
     * return null unchanged, unlike Patient's empty-string getters.
     */
    private int iconOpenFlag;       //图标开通标志
    private String iconOpenUrl;     //未开通时定向页面地址
    private String iconUrl;         //图标地址
    private String serviceDisc;     //关于服务的描述
    private String serviceName;     //服务名称
    private int serviceType;        //服务类型
    /**
     * Free text; no set of allowed values is checked here.
     */
    private String targetPageType;  //开启目标类型
    private String targetUrl;       //已开通时定向路径

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public int getIconOpenFlag() {
        return iconOpenFlag;
    }

    public void setIconOpenFlag(int iconOpenFlag) {
        this.iconOpenFlag = iconOpenFlag;
    }

    public String getIconOpenUrl() {
        return iconOpenUrl;
    }

    public void setIconOpenUrl(String iconOpenUrl) {
        this.iconOpenUrl = iconOpenUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getServiceDisc() {
        return serviceDisc;
    }

    public void setServiceDisc(String serviceDisc) {
        this.serviceDisc = serviceDisc;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getTargetPageType() {
        return targetPageType;
    }

    public void setTargetPageType(String targetPageType) {
        this.targetPageType = targetPageType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
