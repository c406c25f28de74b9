/*
 * The camera's lifetime follows the surface: surfaceCreated opens and configures it, and
 * surfaceDestroyed stops and releases it, so the other methods check camera for null. The chosen
 * flash mode lives in flashMode and is applied on each open as well as by toggleFlash. A capture
 * runs focus, then takePicture, then savePicture on camera callbacks. takingPicture blocks a
 * second capture until the picture arrives or the surface goes away, and results reach the caller
 * only through PhotoCallback.
 */
package com.landatro.tiantanmrb.common.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.landatro.tiantanmrb.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机预览：显示后置摄像头的预览画面。The camera is opened when the surface is created and released
 * when it is destroyed. focusCamera focuses, takes a picture and saves it as a JPEG in the camera
 * cache directory (FileUtil.createPictureFile), then reports the file's path. toggleFlash steps
 * the flash mode auto -> on -> off -> auto and reports the new mode.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private PhotoCallback photoCallback;
    /**
     * Kept across camera openings; starts at auto.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * True from focusCamera until the picture callback fires or the surface is destroyed.
     */
    private boolean takingPicture;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setFileCallBack(PhotoCallback photoCallback) {
        this.photoCallback = photoCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null camera leaves the view without a preview, and focusCamera then does nothing.
        camera = CameraHelper.openCamera(getContext());
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed preview binding is only logged, and configuration continues.
            e.printStackTrace();
        }
        int orientation = displayOrientation();
        camera.setDisplayOrientation(orientation);
        Camera.Parameters parameters = camera.getParameters();
        // The saved JPEG is turned the same way as the preview.
        parameters.setRotation(orientation);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is set only when listed, since setParameters rejects unsupported values.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The same check applies to the remembered flash mode; an unsupported one leaves the
        // camera's default.
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset so that a capture cut off by the surface going away does not block the next one.
        takingPicture = false;
    }

    /**
     * Rotation of the back camera's image against the screen's current rotation.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first back-facing camera, whose sensor orientation info then holds.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        int degrees = 0;
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        // E.g. sensor at 90: an upright screen (0) gives 90, ROTATION_90 gives 0, and ROTATION_270
        // gives (90-270+360)%360 = 180. Without an Activity context the screen counts as rotation
        // 0.
        return (info.orientation - degrees + 360) % 360;
    }

    public void toggleFlash() {
        // The mode advances even when the camera is closed or lacks the mode, and the callback is
        // told either way.
        if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_ON;
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        }
        if (photoCallback != null) {
            photoCallback.onFlashModeChanged(flashMode);
        }
    }

    /**
     * 对焦后拍照。A call while a picture is still being taken is ignored.
     */
    public void focusCamera() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
                // The picture is taken whether or not focusing succeeded.
                focusedCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera pictureCamera) {
                        takingPicture = false;
                        // Preview stops after takePicture, so it is restarted before the data is
                        // saved.
                        pictureCamera.startPreview();
                        savePicture(data);
                    }
                });
            }
        });
    }

    private void savePicture(byte[] data) {
        File file = FileUtil.createPictureFile(getContext());
        // No file means no callback. A failed write below also returns without one, after finally
        // has closed the stream.
        if (file == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (photoCallback != null) {
            photoCallback.onPictureSaved(file.getAbsolutePath());
        }
    }

    public interface PhotoCallback {
        void onPictureSaved(String file);

        /**
         * @param flashMode "on", "auto" or "off"
         */
        void onFlashModeChanged(String flashMode);
    }
}
