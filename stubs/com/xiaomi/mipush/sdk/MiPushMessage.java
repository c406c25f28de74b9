// Stand-in for the Mi push SDK's com.xiaomi.mipush.sdk.MiPushMessage (served by no registry this
// project reaches): one pushed message, read from the extras of the intent that delivers it (keys
// in PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {

    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;
    private final Map<String, String> extra = new HashMap<>();

    MiPushMessage(Bundle extras) {
        content = extras.getString(PushMessageReceiver.EXTRA_CONTENT);
        topic = extras.getString(PushMessageReceiver.EXTRA_TOPIC);
        alias = extras.getString(PushMessageReceiver.EXTRA_ALIAS);
        userAccount = extras.getString(PushMessageReceiver.EXTRA_USER_ACCOUNT);
        Bundle extraBundle = extras.getBundle(PushMessageReceiver.EXTRA_EXTRA);
        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                extra.put(key, extraBundle.getString(key));
            }
        }
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /** The message's key-value pairs; empty when it has none. */
    public Map<String, String> getExtra() {
        return extra;
    }
}
