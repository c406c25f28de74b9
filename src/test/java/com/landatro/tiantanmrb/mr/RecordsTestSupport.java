package com.landatro.tiantanmrb.mr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.CameraPreview;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.others.ui.CameraActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The record screens' ground: TestApp's server, user 10086 logged in with member 20001 current, who follows one card. */
public class RecordsTestSupport {

    public static ApiServer startServer() {
        ApiServer server = TestApp.startServer();
        User user = new User();
        user.setUserId("10086");
        user.setCurrentPid("20001");
        user.setCurrentName("张伟");
        MainApplication.saveUser(user);
        Attention member = new Attention();
        member.setPid("20001");
        member.setShowFlag(1);
        member.setIsShow(1);
        member.setCardCount(1);
        ArrayList<Attention> members = new ArrayList<>();
        members.add(member);
        CacheUtils.saveAttentionList(MainApplication.getAppContext(), members);
        return server;
    }

    /** A finger put down in the middle of the list and moved by dy (down: pull from the top, up: from the bottom), then lifted. */
    public static void pull(View list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device with a back camera, whose user lets the app use it and the storage. */
    public static void cameraAllowed() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Takes one shot on the camera screen: the preview's surface comes up, the shutter is pressed and the camera focuses. */
    public static void takePhoto(CameraActivity screen) {
        CameraPreview preview = (CameraPreview) ((ViewGroup) screen.findViewById(R.id.camera_preview_layout)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        screen.findViewById(R.id.camera_capture).performClick();
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
    }
}
