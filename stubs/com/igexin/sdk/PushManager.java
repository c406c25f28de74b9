// Stand-in for GeTui push's com.igexin.sdk.PushManager (served by no registry this project
// reaches). The GeTui push service can't be had here: the client keeps what it is given (whether it
// was initialized and turned on, the bound aliases, the feedback sent for delivered messages).
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private boolean initialized;
    private boolean pushTurnedOn;
    private final Set<String> aliases = new LinkedHashSet<>();
    private final List<String> feedbacks = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
        pushTurnedOn = true;
    }

    public synchronized void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushTurnedOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushTurnedOn;
    }

    /** Returns whether the alias was taken, which needs initialize first. */
    public synchronized boolean bindAlias(Context context, String alias) {
        return initialized && aliases.add(alias);
    }

    /** Returns whether the alias was bound before. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return aliases.remove(alias);
    }

    /** Keeps the receipt of a delivered message ("taskid:messageid:actionid"); returns true. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        feedbacks.add(taskid + ":" + messageid + ":" + actionid);
        return true;
    }
}
