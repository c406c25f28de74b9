/*
 * Describes one tag attached to a record (relation id, tag type, display name and sort position)
 * as a Serializable bean, the element type of Patient's allergy, disease and custom-tag lists.
 */
package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

/**
 * 功能：标签关系类
 */

public class TagRelation implements Serializable {

    private String reId;         //标签关系id
    private int tagType;        //标签类型
    private String tagName;     //标签名称
    /**
     * Sort key only; this class never orders any list by it.
     */
    private int orderNo;        //排序序号

    public TagRelation() {
        super();
    }

    public TagRelation(String reId, int tagType, String tagName, int orderNo) {
        super();
        this.reId = reId;
        this.tagType = tagType;
        this.tagName = tagName;
        this.orderNo = orderNo;
    }

    /**
     * Sets only the name, leaving reId null and tagType and orderNo at 0, so such a tag has no
     * relation id and sort position 0.
     */
    public TagRelation(String tagName) {
        super();
        this.tagName = tagName;
    }

    public String getReId() {
        return reId;
    }

    public void setReId(String reId) {
        this.reId = reId;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

}
