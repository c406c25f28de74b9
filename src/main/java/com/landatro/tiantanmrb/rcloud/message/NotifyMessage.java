/*
 * Custom Rong message type "Mocire:NotifyMsg" sharing the JsonContentMessage body. ISPERSISTED
 * keeps it in local storage without adding to the unread count; the CREATOR rebuilds it from the
 * parcelled JSON bytes.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 通知消息(不显示). 消息体: {"content": 通知内容(JSON 串: type), "extra": 扩展参数(JSON 串), "user": 发送者}
 */
@MessageTag(value = "Mocire:NotifyMsg", flag = MessageTag.ISPERSISTED)
public class NotifyMessage extends JsonContentMessage {

    public NotifyMessage(byte[] data) {
        super(data);
    }

    /**
     * Pairs with JsonContentMessage.writeToParcel, which writes a single byte array.
     */
    public static final Parcelable.Creator<NotifyMessage> CREATOR = new Parcelable.Creator<NotifyMessage>() {
        @Override
        public NotifyMessage createFromParcel(Parcel source) {
            return new NotifyMessage(source.createByteArray());
        }

        @Override
        public NotifyMessage[] newArray(int size) {
            return new NotifyMessage[size];
        }
    };
}
