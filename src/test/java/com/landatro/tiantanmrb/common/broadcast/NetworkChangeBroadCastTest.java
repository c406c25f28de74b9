package com.landatro.tiantanmrb.common.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.server.ApiServer;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the network comes back the server configuration is fetched once and stored. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeBroadCastTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reconnectFetchesAndStoresServerUrlsOnce() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // KEY_SERVER_URL_LOADED is set once the fetch has completed; waiting on it covers the HTTP
        // client's own thread.
        TestApp.waitFor(() -> (boolean) SharedPreferencesUtils.get(app, AppConstants.KEY_SERVER_URL_LOADED, false));
        assertEquals("get_an_url", server.lastRequest("/app/system/get_url").getParam("action"));
        assertEquals(server.getUrl() + "/web/page/1.html", SharedPreferencesUtils.get(app, AppConstants.KEY_SERVER_URL, ""));
        assertEquals(server.getUrl() + "/web/page/14.html", SharedPreferencesUtils.get(app, AppConstants.KEY_ADDITIONAL_URL, ""));
        // The dictionary check may arrive after the flag is set, so it is awaited separately, for
        // up to 5 s.
        assertNotNull(server.awaitRequest("/app/dict/get_update_info", 5000));

        // The log is cleared so that the second broadcast's requests can be counted on their own.
        // With the flag already set, get_url must not be requested again, while the dictionary
        // check still is.
        server.clearRequests();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.awaitRequest("/app/dict/get_update_info", 5000));
        assertEquals(0, server.getRequests("/app/system/get_url").size());
    }
}
