/*
 * SystemVolume's setSystemVolume takes a fraction, here 0.6, and must answer OK and set the music
 * stream to (int) (max * 0.6).
 */
package com.velsanix.navigation.plugins.system;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.velsanix.navigation.CordovaHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemVolumeTest {
    @Test
    public void setSystemVolumeSetsMusicStreamToFraction() {
        CordovaHost host = new CordovaHost();
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        PluginResult result = host.exec("SystemVolume", "setSystemVolume", "[0.6]").get(0);
        // getStatus returns an int, so it is compared with the OK status's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals((int) (max * 0.6), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
