/*
 * Holds one review of a consultation as a Serializable bean: its id, the reviewed object's id, the
 * review type, the reviewer's id, name and avatar, the text, an attachment, the time and a score.
 * Every field is a String and is only read or written through plain getters and setters, with no
 * validation or derived values.
 */
package com.landatro.tiantanmrb.rcloud.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class ConsultVote implements Serializable {



    private String remarkId;//	评论ID
    private String remarkObjId;//	评论对象ID
    private String consultOrderType;//	评论类型
    private String remarkPersonId;//	评论人ID
    private String content;// 评论内容
    private String contentAttach;//评论内容附件
    private String createTime;//评论时间
    /**
     * The score is kept as a String, so any numeric range or parsing is left to callers.
     */
    private String score;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRemarkPersonId() {
        return remarkPersonId;
    }

    public void setRemarkPersonId(String remarkPersonId) {
        this.remarkPersonId = remarkPersonId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemarkObjId() {
        return remarkObjId;
    }

    public void setRemarkObjId(String remarkObjId) {
        this.remarkObjId = remarkObjId;
    }

    public String getContentAttach() {
        return contentAttach;
    }

    public void setContentAttach(String contentAttach) {
        this.contentAttach = contentAttach;
    }

    public String getRemarkId() {
        return remarkId;
    }

    public void setRemarkId(String remarkId) {
        this.remarkId = remarkId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConsultOrderType() {
        return consultOrderType;
    }

    public void setConsultOrderType(String consultOrderType) {
        this.consultOrderType = consultOrderType;
    }

    /**
     * The name and avatar fields these accessors use are declared at the end of the class; field
     * order has no effect in Java.
     */
    public String getRemarkPersonName() {
        return remarkPersonName;
    }

    public void setRemarkPersonName(String remarkPersonName) {
        this.remarkPersonName = remarkPersonName;
    }

    public String getRemarkPersonUrl() {
        return remarkPersonUrl;
    }

    public void setRemarkPersonUrl(String remarkPersonUrl) {
        this.remarkPersonUrl = remarkPersonUrl;
    }

    /**
     * Both stay null until set, like every other field here.
     */
    private String remarkPersonName;//评论人姓名
    private String remarkPersonUrl;//评论者头像
}
