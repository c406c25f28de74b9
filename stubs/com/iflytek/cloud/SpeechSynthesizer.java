// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (served by no registry
// this project reaches). The speech service can't be had here: createSynthesizer tells its
// InitListener that it succeeded, setParameter keeps the parameters, and startSpeaking tells its
// listener that speaking began and then completed without error, producing no sound.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** The InitListener code for success. */
    public static final int INIT_SUCCESS = 0;

    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();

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

    /** Returns 0, the code for a call that was taken. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
