/*
 * Custom Rong message type "Mocire:ReportMsg" using the JsonContentMessage body. ISCOUNTED means
 * it is stored and counts toward unread messages. Parcelling goes through the encoded JSON bytes
 * and back through the byte constructor.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 报告消息. 消息体: {"content": 报告内容(JSON 串: reportType, reportClass, reportName, extraParam), "extra": 扩展参数(JSON 串), "user": 发送者}
 */
@MessageTag(value = "Mocire:ReportMsg", flag = MessageTag.ISCOUNTED)
public class ReportMessage extends JsonContentMessage {

    public ReportMessage(byte[] data) {
        super(data);
    }

    /**
     * Reads the one byte array that JsonContentMessage.writeToParcel writes.
     */
    public static final Parcelable.Creator<ReportMessage> CREATOR = new Parcelable.Creator<ReportMessage>() {
        @Override
        public ReportMessage createFromParcel(Parcel source) {
            return new ReportMessage(source.createByteArray());
        }

        @Override
        public ReportMessage[] newArray(int size) {
            return new ReportMessage[size];
        }
    };
}
