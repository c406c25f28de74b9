/*
 * Holds one in-app message: its ids, type, read state, owner pid, time, title, content and extra
 * value. The empty constructor lets bean mappers create an instance and fill it through the
 * setters; the second constructor sets every field in declaration order. Every field is a boxed or
 * reference type, so any of them can be null when a reply leaves it out.
 */
package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

/**
 * 消息 (MESSAGE_LIST_PATH: msgType, isRead 1 = read, extraValue a url or a JSON text)
 */
public class MessageInfo implements Serializable {

    /**
     * Both id (a Long) and msgId (a String) are kept, and nothing in this class ties one to the
     * other.
     */
    private Long id;
    private String msgId;
    private Integer msgType;
    /**
     * Compare with Integer.valueOf(1).equals(isRead) or check for null first, because unboxing a
     * null isRead throws a NullPointerException.
     */
    private Integer isRead;
    private String pid;
    private String msgDateTime;
    private String msgTitle;
    private String msgContent;
    /**
     * Stored as a plain String in both forms; nothing in this class marks which form a given
     * message carries.
     */
    private String extraValue;

    public MessageInfo() {
    }

    /**
     * Arguments follow field order, so swapping two String arguments such as msgTitle and
     * msgContent still compiles but stores each in the wrong field.
     */
    public MessageInfo(Long id, String msgId, Integer msgType, Integer isRead, String pid, String msgDateTime, String msgTitle, String msgContent, String extraValue) {
        this.id = id;
        this.msgId = msgId;
        this.msgType = msgType;
        this.isRead = isRead;
        this.pid = pid;
        this.msgDateTime = msgDateTime;
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
        this.extraValue = extraValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMsgDateTime() {
        return msgDateTime;
    }

    public void setMsgDateTime(String msgDateTime) {
        this.msgDateTime = msgDateTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
