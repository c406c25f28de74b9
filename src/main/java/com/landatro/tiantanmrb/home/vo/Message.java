/*
 * Wraps one page of messages; content is null until it is set, so callers check it first.
 */
package com.landatro.tiantanmrb.home.vo;

import java.util.List;

/**
 * 功能：站内消息的一页（p_list 的回复）
 */
public class Message {

    private List<MessageInfo> content;//本页消息

    public List<MessageInfo> getContent() {
        return content;
    }

    public void setContent(List<MessageInfo> content) {
        this.content = content;
    }
}
