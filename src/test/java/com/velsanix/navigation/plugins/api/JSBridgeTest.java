/*
 * Through CordovaHost, registers a message listener, then calls openBuild, postMessage and
 * popWindow. The listener's callback id must receive ShowMainPage, the posted commands and
 * PopBackWindow, in that order. It also round-trips a string through encode and decode with key
 * "k", and openBuildList must finish the activity with result code 1030.
 */
package com.velsanix.navigation.plugins.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsanix.navigation.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    @Test
    public void openBuildReportsToJsAndOpenBuildListCloses() throws Exception {
        CordovaHost host = new CordovaHost();
        // Creates the building directory files/navi/B12 before openBuild asks for B12.
        assertTrue(new File(host.activity.getFilesDir(), "navi/B12").mkdirs());
        host.exec("JSBridge", "addMessageListener", "[]");
        host.exec("JSBridge", "openBuild", "[\"B12\"]");
        // The ShowMainPage report is expected only after main looper tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        host.exec("JSBridge", "postMessage", "[\"Route\",\"{to:3}\"]");
        host.exec("JSBridge", "popWindow", "[]");
        // All three messages arrive under the listener's id, indexed in the order of the calls.
        List<PluginResult> toJs = host.results("JSBridge.addMessageListener");
        JSONObject shown = new JSONObject(toJs.get(0).getMessage());
        assertEquals("ShowMainPage", shown.getString("msg"));
        assertEquals("B12", shown.getString("buildingId"));
        assertEquals("{to:3}", new JSONObject(toJs.get(1).getMessage()).getString("commands"));
        assertEquals("PopBackWindow", new JSONObject(toJs.get(2).getMessage()).getString("msg"));

        // The encoded text is placed inside a JSON string unchanged, so this assumes it needs no
        // escaping.
        String secret = host.exec("JSBridge", "encode", "[\"路线 A\",\"k\"]").get(0).getStrMessage();
        assertEquals("路线 A", host.exec("JSBridge", "decode", "[\"" + secret + "\",\"k\"]").get(0).getStrMessage());

        host.exec("JSBridge", "openBuildList", "[]");
        // openBuildList must set result code 1030 and finish the host activity.
        assertEquals(1030, shadowOf(host.activity).getResultCode());
        assertTrue(host.activity.isFinishing());
    }
}
