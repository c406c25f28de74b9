package com.landatro.tiantanmrb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Shared by the job tests: runs the API server stand-in for the app under Robolectric and waits
 * for what the app does on the main looper.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the server stand-in (stubs/server/data.json), points the app at it through
     * ServerConfig's setting and puts the device on a Wi-Fi network (the app sends nothing offline).
     * Robolectric gives each test a new Application but keeps the classes, so the caches that the
     * app keeps in static fields are dropped first, as in a new process.
     */
    public static ApiServer startServer() {
        newProcess();
        ApiServer server = new ApiServer().start();
        Context context = MainApplication.getAppContext();
        SharedPreferencesUtils.put(context, ServerConfig.SERVER_BASE_URL_KEY, server.getUrl());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return server;
    }

    private static void newProcess() {
        for (String field : new String[]{"databaseManager", "databaseSession", "currentUser"}) {
            ReflectionHelpers.setStaticField(MainApplication.class, field, null);
        }
        ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "context", null);
        ReflectionHelpers.setStaticField(DictSyncManager.class, "instance", null);
        for (String field : new String[]{"token", "needUpdate", "hospitalNameMap", "attentionList", "visibleAttentionList"}) {
            ReflectionHelpers.setStaticField(CacheUtils.class, field, null);
        }
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own thread), failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
