// Stand-in for RongCloud IMLib's io.rong.message.RichContentMessage (no registry serves the SDK).
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A title, a text and an image URL; encoded as {"title", "content", "imageUri", "extra", "user"}. */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class RichContentMessage extends MessageContent {

    private String title;
    private String content;
    private String imgUrl;
    private String extra;

    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        RichContentMessage message = new RichContentMessage();
        message.title = title;
        message.content = content;
        message.imgUrl = imgUrl;
        return message;
    }

    private RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        title = MessageJson.optString(json, "title");
        content = MessageJson.optString(json, "content");
        imgUrl = MessageJson.optString(json, "imageUri");
        extra = MessageJson.optString(json, "extra");
        setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "title", title);
        MessageJson.put(json, "content", content);
        MessageJson.put(json, "imageUri", imgUrl);
        MessageJson.put(json, "extra", extra);
        MessageJson.put(json, "user", getJSONUserInfo());
        return MessageJson.bytes(json);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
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

    public static final Parcelable.Creator<RichContentMessage> CREATOR = new Parcelable.Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            return new RichContentMessage(source.createByteArray());
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
