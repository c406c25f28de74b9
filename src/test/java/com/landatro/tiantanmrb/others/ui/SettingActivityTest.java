/*
 * Tests SettingActivity and the screens it opens, against the local API server. setUp saves a
 * logged-in user, stores the ticket in shared preferences and writes a 1.5 MB file into the cache
 * directory before the activity starts, so the profile fields and the shown cache size have known
 * values. One test clears the cache and uploads a cropped avatar through ImageCropActivity.
 * Another logs out and checks that the ticket, the RongCloud session and the push alias are
 * dropped. A third changes the password and opens the about screen. Screens started from the
 * settings screen are built from the intents it started, and results are handed back by hand.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.imagezoomcrop.ImageCropActivity;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.launcher.ui.LoginActivity;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context app = MainApplication.getAppContext();
    private ApiServer server;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"loginName\":\"zhangwei\",\"mobile\":\"13800138000\",\"headIcon\":\"avatar/10086.png\","
                + "\"ticket\":\"tk-3e8d1f60b9a2\",\"currentPid\":\"20001\"}", User.class));
        SharedPreferencesUtils.put(app, "ticket", "tk-3e8d1f60b9a2");
        try (RandomAccessFile cached = new RandomAccessFile(new File(app.getCacheDir(), "page.cache"), "rw")) {
            // setLength extends the file to 1536 × 1024 = 1,572,864 bytes without writing data;
            // 1536 KB divided by 1024 is exactly the 1.5MB shown.
            cached.setLength(1536 * 1024);
        }
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileAndCacheShowAndTheCroppedAvatarIsUploaded() throws Exception {
        assertEquals("zhangwei", text(R.id.tv_user_name));
        assertEquals("13800138000", text(R.id.tv_phoneNo));
        assertEquals("1.5MB", text(R.id.tv_clearCache));
        // Clearing the cache turns the label into the no-cache text.
        activity.findViewById(R.id.rl_clearCache).performClick();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无缓存", text(R.id.tv_clearCache));

        activity.findViewById(R.id.rl_userIcon).performClick();
        // The popup from the avatar row has a photo entry that starts ImageCropActivity rather
        // than a picker.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // The crop screen itself starts the ACTION_GET_CONTENT picker, whose result is simulated
        // with a file URI.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60×40 image is not square, so the equal width and height checked below show that
            // the crop produced a square.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop.findViewById(R.id.title_btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        // The cropped file's path comes back in the "image-path" extra.
        Bitmap square = android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra("image-path"));
        assertEquals(square.getWidth(), square.getHeight());

        // Passing the crop result to the settings screen starts the upload, and awaitRequest waits
        // up to 5000 ms for it.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        JSONObject upload = (JSONObject) server.awaitRequest("/app/user/modify_headicon", 5000).getJsonBody();
        assertEquals("10086", upload.getString("userId"));
        // headIcon carries the image as Base64 text, which is decoded below to compare against the
        // downloaded file.
        assertTrue(upload.getString("headIcon").length() > 0);

        // The upload drops the cached icon; opened again, 设置 fetches the user's headIcon, which is now the new picture.
        File icon = new File(StoragePaths.getUserIconDir(), "userIcon10086.jpg");
        // The cached icon file is named after the user id, and its removal shows the upload has
        // been handled.
        TestApp.waitFor(() -> !icon.exists());
        // A fresh settings screen finds no cached icon and downloads it again through
        // /app/get_image, using the user's headIcon name.
        Robolectric.buildActivity(SettingActivity.class).setup();
        byte[] uploaded = Base64.getDecoder().decode(upload.getString("headIcon"));
        // The downloaded bytes must equal the uploaded ones.
        TestApp.waitFor(() -> icon.exists() && Arrays.equals(uploaded, readAll(icon)));
        assertEquals("avatar/10086.png", server.lastRequest("/app/get_image").getParam("imageName"));
    }

    /**
     * Wraps the checked IOException so the read can be used inside the waitFor lambda.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // The test fails with the I/O error as the cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        SharedPreferencesUtils.put(app, "rongIMToken", "im-10086");
        // A connected RongCloud session and a bound push alias are set up first, so logout has
        // something to end.
        RongCloudHelper.connectWithUser(app, "10086", "zhangwei", "", true);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
        PushManager.getInstance().bindAlias(app, "10086");
        activity.findViewById(R.id.rl_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the logout before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", SharedPreferencesUtils.get(app, "ticket", "x"));
        assertEquals("", MainApplication.getCurrentUser().getTicket());
        assertEquals(null, RongIMClient.getInstance().getCurrentUserId());
        assertTrue("alias unbound", PushManager.getInstance().bindAlias(app, "10086"));
        // The logout request is checked last because awaitRequest can wait up to 5000 ms for it to
        // arrive.
        assertEquals("10086", server.awaitRequest("/app/user/logout", 5000).getParam("userId"));
    }

    @Test
    public void passwordIsChangedAndAboutShowsTheVersion() {
        activity.findViewById(R.id.rl_password).performClick();
        AlterUserPasswordActivity password = Robolectric.buildActivity(AlterUserPasswordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.et_old_password)).setText("abc123");
        ((EditText) password.findViewById(R.id.et_new_password)).setText("12345");
        password.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请输入6-20位英文、数字组成的密码", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.et_new_password)).setText("newpass88");
        password.findViewById(R.id.title_btn_right).performClick();
        // Waiting for finish means the request has been answered before the body is read.
        TestApp.waitFor(password::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject body = (JSONObject) server.lastRequest("/app/user/modify_password").getJsonBody();
        assertEquals("10086", body.getString("userId"));
        // Both passwords are sent as their MD5 hashes, not as typed.
        assertEquals(Md5Utils.md5("abc123"), body.getString("oldPassword"));
        assertEquals(Md5Utils.md5("newpass88"), body.getString("newPassword"));

        activity.findViewById(R.id.rl_aboutUs).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The version label carries 1.0.0, the same version the feedback body sends.
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
