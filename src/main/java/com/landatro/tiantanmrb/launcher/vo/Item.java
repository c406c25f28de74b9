package com.landatro.tiantanmrb.launcher.vo;

/**
 * A service-menu item. A positive icon (a drawable resource id) is shown before iconUrl, and des
 * before serviceName.
 */
public class Item {

    private int icon;
    private String iconUrl;
    private String des;
    private String serviceName;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
