/*
 * Serializable holder for one picture attached to a consultation form, kept as a single URL or
 * Base64 string.
 */
package com.landatro.tiantanmrb.rcloud.model;

import java.io.Serializable;

/**
 * 咨询单的病情图片
 */
public class ConsultAttach implements Serializable {

    private String attachUrl;//图片地址(http 地址或 Base64)

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }
}
