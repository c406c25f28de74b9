package com.landatro.tiantanmrb.rcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 就诊记录消息. 消息体: {"content": 就诊内容(JSON 串: visitType, visitTime, diagnose, visitOffice, operateDes, extraParam), "extra": 扩展参数(JSON 串), "user": 发送者}
 */
@MessageTag(value = "Mocire:VisitMsg", flag = MessageTag.ISCOUNTED)
public class VisitMessage extends JsonContentMessage {

    public VisitMessage(byte[] data) {
        super(data);
    }

    public static final Parcelable.Creator<VisitMessage> CREATOR = new Parcelable.Creator<VisitMessage>() {
        @Override
        public VisitMessage createFromParcel(Parcel source) {
            return new VisitMessage(source.createByteArray());
        }

        @Override
        public VisitMessage[] newArray(int size) {
            return new VisitMessage[size];
        }
    };
}
