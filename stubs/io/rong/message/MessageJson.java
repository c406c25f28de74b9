// Part of the stand-in for RongCloud IMLib's io.rong.message package: the JSON helpers that its
// built-in message types share (not an SDK class of its own).
package io.rong.message;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

final class MessageJson {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private MessageJson() {
    }

    /** The message's JSON; bytes that are not a JSON object give an empty one, so the fields stay unset. */
    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, UTF8));
        } catch (JSONException e) {
            Log.e("MessageJson", "not a JSON object: " + e.getMessage());
            return new JSONObject();
        }
    }

    static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(UTF8);
    }

    /** Puts the value unless it is null. */
    static void put(JSONObject json, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string under key, or null when it is missing. */
    static String optString(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
