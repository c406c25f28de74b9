// Stand-in for RongCloud IMLib's io.rong.message.ImageMessage (no registry serves the SDK).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * An image by its thumbnail and full-size URIs; encoded as {"imageUri" (the remote URI), "localPath",
 * "thumbUri", "full", "extra", "user"}.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    /**
     * Only obtain with an http(s) URI or the byte[] constructor fills this here. The SDK's
     * ImageMessage also has setRemoteUri.
     */
    private Uri remoteUri;
    private boolean full;
    private String extra;

    /**
     * A remote (http) local URI is also the message's remote URI.
     */
    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        message.full = isFull;
        if (localUri != null && localUri.getScheme() != null && localUri.getScheme().startsWith("http")) {
            message.remoteUri = localUri;
        }
        return message;
    }

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        remoteUri = uri(MessageJson.optString(json, "imageUri"));
        localUri = uri(MessageJson.optString(json, "localPath"));
        thumUri = uri(MessageJson.optString(json, "thumbUri"));
        full = json.optBoolean("full");
        extra = MessageJson.optString(json, "extra");
        setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
    }

    private static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "imageUri", remoteUri == null ? null : remoteUri.toString());
        MessageJson.put(json, "localPath", localUri == null ? null : localUri.toString());
        MessageJson.put(json, "thumbUri", thumUri == null ? null : thumUri.toString());
        MessageJson.put(json, "full", full);
        MessageJson.put(json, "extra", extra);
        MessageJson.put(json, "user", getJSONUserInfo());
        return MessageJson.bytes(json);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public boolean isFull() {
        return full;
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

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
