package com.landatro.tiantanmrb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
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

    /**
     * The user allows what the activity asked for last: the permissions are granted and the answer
     * comes back the way the system sends it, so that the activity may ask again afterwards.
     */
    public static ShadowActivity.PermissionsRequest allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "allowed"));
        return request;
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
