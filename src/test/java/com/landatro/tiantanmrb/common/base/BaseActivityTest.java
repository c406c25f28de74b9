package com.landatro.tiantanmrb.common.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.service.UpdateVersionService;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen that checks the version on start, as LoginActivity does. */
    public static class VersionCheckActivity extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.view_softupdate_progress;
        }

        /**
         * versionDialog relies on this running while setup() creates the activity, so the version
         * request goes out as soon as the activity is built.
         */
        @Override
        public void initViews2() {
            setActivity(this);
            checkVersion();
        }
    }

    private static final byte[] APK = "apk bytes".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), APK);
        server.put("/download/update.apk", "{\"file\":\"" + apk.getAbsolutePath() + "\",\"contentType\":\"application/vnd.android.package-archive\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AlertDialog versionDialog(int forceUpdate) {
        server.putData("/app/system/get_current_version", "{\"version\":\"9.9.9\",\"forceUpdate\":" + forceUpdate
                + ",\"updateMsg\":\"修复问题\",\"url\":\"${server}/download/update.apk\"}");
        Robolectric.buildActivity(VersionCheckActivity.class).setup();
        // The HTTP answer comes on another thread, so the main looper is run repeatedly until a
        // dialog exists, for at most 10 s.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The request must carry the app's current version as the version parameter, pinned here
        // to 1.0.0.
        assertEquals("1.0.0", server.lastRequest("/app/system/get_current_version").getParam("version"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent awaitInstaller() {
        // A one-element array lets the lambda hand back the intent it took. getNextStartedActivity
        // removes the intent from the queue, so it can be read only once.
        Intent[] started = new Intent[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }

    @Test
    public void newerVersionIsOfferedAndTheServiceDownloadsIt() throws Exception {
        AlertDialog dialog = versionDialog(0);
        assertEquals("版本更新功能展示：\n\n修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so idling runs it before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.getUrl() + "/download/update.apk", service.getStringExtra("url"));
        // Robolectric only records the started service, so here the test creates it and delivers
        // the intent (flags 0, start id 1) to run the download.
        Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);

        File apk = new File(awaitInstaller().getData().getPath());
        // The download always lands under the APK directory with the fixed name shijimrb.apk,
        // whatever the url's file name.
        assertEquals(new File(StoragePaths.getApkDir(), "shijimrb.apk"), apk);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndDownloadsInPlace() throws Exception {
        AlertDialog dialog = versionDialog(1);
        assertEquals(app.getString(R.string.force_update), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In the forced case the dialog is not cancelable and the negative button is gone, so the
        // user has no way to decline.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(APK, Files.readAllBytes(new File(awaitInstaller().getData().getPath()).toPath()));
        // After the click the latest dialog is the progress dialog. Once the installer intent has
        // been sent, it must already be dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.update_progress) instanceof ProgressBar);
        assertFalse(progress.isShowing());
    }
}
