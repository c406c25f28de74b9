/*
 * Drives the feedback screen end to end against the local test API server. It first checks that
 * submitting with no text is refused with a toast. It then adds one photo through the album flow,
 * fills in content and contact, submits, and checks the JSON body the server recorded. The order
 * matters: the saved user supplies the userId expected in the body, the storage permission is
 * granted before the activity starts, and the server is stopped only after the activity has
 * finished.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void textContactAndPhotosArePostedAndAnEmptyFeedbackIsRefused() throws Exception {
        ApiServer server = TestApp.startServer();
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\"}", User.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting before any text is entered must only show the toast.
        activity.findViewById(R.id.title_tv_right).performClick();
        assertEquals("请填写意见反馈内容", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) activity.findViewById(R.id.gv_photos);
        // The grid starts with one cell; clicking its preview opens a popup whose photo entry
        // starts PhotosActivity.
        TestApp.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_scale_preview).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), album.getComponent().getClassName());
        // A real 80×60 PNG is written so the returned path points at a decodable image file.
        File photo = new File(activity.getCacheDir(), "feedback.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This simulates the album's result by returning the path under the "photos" extra, and
        // the grid then grows from one cell to two.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()))));
        TestApp.waitFor(() -> grid.getChildCount() == 2);

        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("报告图片加载很慢");
        ((EditText) activity.findViewById(R.id.et_contact_means)).setText("13800138000");
        activity.findViewById(R.id.title_tv_right).performClick();
        // Waiting for finish means the post has completed and the success toast has been shown
        // before the server is stopped.
        TestApp.waitFor(activity::isFinishing);
        server.stop();

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JSONObject body = (JSONObject) server.lastRequest("/app/system/feedback").getJsonBody();
        assertEquals("10086", body.getString("userId"));
        assertEquals("报告图片加载很慢", body.getString("content"));
        assertEquals("13800138000", body.getString("contactMethod"));
        assertEquals("1.0.0", body.getString("version"));
        // One chosen photo yields exactly one entry in files.
        assertEquals(1, body.getJSONArray("files").size());
    }
}
