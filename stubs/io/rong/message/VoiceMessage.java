// Stand-in for RongCloud IMLib's io.rong.message.VoiceMessage (no registry serves the SDK).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A voice clip by its URI and length in seconds; encoded as {"uri", "duration", "extra", "user"}. */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {

    private Uri uri;
    private int duration;
    private String extra;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        String value = MessageJson.optString(json, "uri");
        uri = value == null ? null : Uri.parse(value);
        duration = json.optInt("duration");
        extra = MessageJson.optString(json, "extra");
        setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        // This stub writes only the clip's URI text under "uri", unlike RongCloud's VoiceMessage,
        // which puts the audio itself, base64-encoded, under "content".
        MessageJson.put(json, "uri", uri == null ? null : uri.toString());
        MessageJson.put(json, "duration", duration);
        MessageJson.put(json, "extra", extra);
        MessageJson.put(json, "user", getJSONUserInfo());
        return MessageJson.bytes(json);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<VoiceMessage> CREATOR = new Parcelable.Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
