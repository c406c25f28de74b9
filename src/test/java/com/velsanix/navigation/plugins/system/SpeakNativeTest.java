/*
 * Sets the music stream to its maximum, then drives the SpeakNative plugin. init must report "100"
 * and speak must give one "end" result. After cancel, the same callback id holds results from both
 * speaks. Silence on must zero the stream, and silence off with systemVolume 60 must give 60% of
 * max. setSystemVolume 40 must give 40%, and getSystemVolume after 100 must read "100".
 */
package com.velsanix.navigation.plugins.system;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.velsanix.navigation.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeakNativeTest {
    @Test
    public void initSpeakSilenceAndVolume() throws Exception {
        CordovaHost host = new CordovaHost();
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // With the stream at max, init's first result is expected to be "100".
        assertEquals("100", host.exec("SpeakNative", "init", "[{\"VOICE_NAME\":\"xiaoyan\",\"SPEED\":\"50\"}]").get(0).getMessage());

        List<PluginResult> spoken = host.exec("SpeakNative", "speak", "[{\"text\":\"前方右转\"}]");
        assertEquals(1, spoken.size());
        assertEquals("end", new JSONObject(spoken.get(0).getMessage()).getString("type"));
        host.exec("SpeakNative", "cancel", "[]");
        assertEquals(2, host.exec("SpeakNative", "speak", "[{\"text\":\"到达目的地\"}]").size()); // the results of both speaks

        host.exec("SpeakNative", "silence", "[{\"silence\":true}]");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.exec("SpeakNative", "silence", "[{\"silence\":false,\"systemVolume\":60}]");
        // Percentages are truncated to whole steps; with a max of 15, 60% would be (int) 9.0, so
        // 9.
        assertEquals((int) (max * 0.6), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.exec("SpeakNative", "setSystemVolume", "[40]");
        assertEquals((int) (max * 0.4), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.exec("SpeakNative", "setSystemVolume", "[100]");
        // After setSystemVolume 100, the reported volume must be "100".
        assertEquals("100", host.exec("SpeakNative", "getSystemVolume", "[]").get(0).getMessage());
    }
}
