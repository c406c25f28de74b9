// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (served by no registry
// this project reaches). The speech service can't be had here: createSynthesizer tells its
// InitListener that it succeeded, setParameter keeps the parameters, and startSpeaking tells its
// listener that speaking began and then completed without error, producing no sound. Once
// destroyed, it speaks no more.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** The InitListener code for success. */
    public static final int INIT_SUCCESS = 0;

    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();
    private boolean destroyed;

    private SpeechSynthesizer(Context context) {
        this.context = context;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(context);
        listener.onInit(INIT_SUCCESS);
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Returns 0, the code for a call that was taken, or -1 once destroyed. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (destroyed) {
            return -1;
        }
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }

    /** Speaking completes as soon as it starts, so there is nothing to stop. */
    public void stopSpeaking() {
    }

    public boolean destroy() {
        destroyed = true;
        parameters.clear();
        return true;
    }
}
