/*
 * Shared body format for the app's custom Rong messages: a JSON object with a "content" JSON
 * string, an "extra" JSON string and a "user" object. The byte constructor parses it, encode
 * writes it back, and writeToParcel stores the encoded bytes so each subclass's CREATOR can
 * rebuild the message through the same constructor.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * 会诊自定义消息的公共消息体: {"content": 内容(JSON 串), "extra": 扩展参数(JSON 串), "user": 发送者}
 */
public abstract class JsonContentMessage extends MessageContent {

    protected String content;
    private String extra;

    protected JsonContentMessage(byte[] data) {
        try {
            // Received bytes are read as UTF-8, matching what encode writes.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A missing key leaves the field null rather than an empty string.
            content = json.optString("content", null);
            extra = json.optString("extra", null);
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (JSONException e) {
            // Malformed bytes are logged and the message stays with null content and extra, rather
            // than failing.
            Log.e(getClass().getSimpleName(), "消息体不是JSON: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are left out of the JSON instead of being
            // written as null.
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry the same JSON bytes as the wire format, so a subclass's CREATOR rebuilds a
        // message with createByteArray and the byte constructor.
        dest.writeByteArray(encode());
    }
}
