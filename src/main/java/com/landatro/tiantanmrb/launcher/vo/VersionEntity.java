/*
 * Holds the latest app-version record from the server: the version string, the forceUpdate flag, a
 * message to show and a download url. Every accessor is a plain getter or setter with no checks.
 */
package com.landatro.tiantanmrb.launcher.vo;

/**
 * 最新版本 (CURRENT_VERSION_PATH; forceUpdate 1 = the update can't be put off)
 */
public class VersionEntity {

    private String version;
    /**
     * A boxed Integer, so it is null when never set, and unboxing it without a null check throws
     * NullPointerException.
     */
    private Integer forceUpdate;
    private String updateMsg;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Integer forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
