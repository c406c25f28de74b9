/*
 * Custom Rong message type "Mocire:TipsMsg" using the JsonContentMessage body, stored without
 * counting as unread. Unlike the other message types, its content can be replaced after decoding.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 提示消息. 消息体: {"content": 提示内容(JSON 串: type, flag, tips, extras, extraParam), "extra": 扩展参数(JSON 串), "user": 发送者}
 */
@MessageTag(value = "Mocire:TipsMsg", flag = MessageTag.ISPERSISTED)
public class TipsMessage extends JsonContentMessage {

    public TipsMessage(byte[] data) {
        super(data);
    }

    /**
     * Replaces the content string as is; the next encode or parcel write sends the new value.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Rebuilds the message from the JSON bytes written by JsonContentMessage.writeToParcel.
     */
    public static final Parcelable.Creator<TipsMessage> CREATOR = new Parcelable.Creator<TipsMessage>() {
        @Override
        public TipsMessage createFromParcel(Parcel source) {
            return new TipsMessage(source.createByteArray());
        }

        @Override
        public TipsMessage[] newArray(int size) {
            return new TipsMessage[size];
        }
    };
}
