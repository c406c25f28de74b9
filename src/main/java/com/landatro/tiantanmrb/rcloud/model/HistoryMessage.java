/*
 * One stored chat message as the server returns it, with every field kept as a String. The content
 * is JSON text whose shape depends on objectName.
 */
package com.landatro.tiantanmrb.rcloud.model;

/**
 * 服务器保存的一条历史消息
 */
public class HistoryMessage {

    private String objectName;//消息类型, 如 RC:TxtMsg
    private String content;//消息体(JSON 串)
    /**
     * Sender and receiver ids as plain strings; nothing here checks that they match the message's
     * conversation.
     */
    private String fromUserId;
    private String toUserId;
    /**
     * Milliseconds as text; parse it, e.g. with Long.parseLong, before any time arithmetic or
     * sorting.
     */
    private String msgTimestamp;//发送时间(毫秒)
    private String msgUid;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getMsgTimestamp() {
        return msgTimestamp;
    }

    public void setMsgTimestamp(String msgTimestamp) {
        this.msgTimestamp = msgTimestamp;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }
}
