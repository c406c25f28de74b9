// Stand-in for the Mi push SDK's com.xiaomi.mipush.sdk.MiPushClient (served by no registry this
// project reaches). The Mi push service can't be had here: the client keeps what it is given (app
// id and key, topics, aliases) and the regId that a successful "register" result brought to the
// app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MiPushClient {

    private static String appId;
    private static String appKey;
    private static String regId;
    private static final Set<String> topics = new LinkedHashSet<>();
    private static final Set<String> aliases = new LinkedHashSet<>();

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    static synchronized void keepRegId(String id) {
        regId = id;
    }

    /** The regId of the last successful registration, or null before one. */
    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }
}
