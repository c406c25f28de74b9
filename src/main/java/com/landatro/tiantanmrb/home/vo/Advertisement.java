/*
 * Holds one carousel advert, parsed from the advert reply in HomeFragment: an image URL, a
 * click-through URL and a local image resource. picRes is an int, so it reads 0 whenever it was
 * never set.
 */
package com.landatro.tiantanmrb.home.vo;

/**
 * 功能：轮播广告类
 */
public class Advertisement {

    private String picUrl;      //图片地址
    private String targetUrl;   //点击跳转地址
    private int picRes;         //无图片地址时显示的本地图片

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getPicRes() {
        return picRes;
    }

    public void setPicRes(int picRes) {
        this.picRes = picRes;
    }
}
