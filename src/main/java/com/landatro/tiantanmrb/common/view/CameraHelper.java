/*
 * Opens the device's back-facing camera. openCamera first checks the camera feature through
 * isCameraAvailable, which also shows a toast when the feature is missing. It then opens the index
 * that findBackCameraId returns, and returns null if that open throws.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.hardware.Camera;

import com.landatro.tiantanmrb.util.CommonUtils;

public class CameraHelper {
	/**
	 * 检查摄像头是否存在
	 * 
	 * @return
	 */
	public static boolean isCameraAvailable(Context mContext) {
		boolean mIsCamera = true;
		if (!mContext.getPackageManager().hasSystemFeature(
				android.content.pm.PackageManager.FEATURE_CAMERA)) {
			CommonUtils.showToast("\u62b1\u6b49,\u76f8\u673a\u4e0d\u5b58\u5728");
			mIsCamera = false;
		}
		return mIsCamera;
	}

	/**
	 * 这里把camera当作是一个内部工具来使用，所以没有判断Camera本事是否为null，使用者注意。
	 * 
	 * @return
	 */
	public static Camera openCamera(Context Context) {
		// 这里我默认打开后置摄像头
		Camera camera = null;
		if (isCameraAvailable(Context)) {
			try {
				camera = Camera.open(findBackCameraId());
			} catch (Exception e) {
				return null;
			}
		}

		return camera;
	}

	/**
	 * 寻找后置摄像头
	 * 
	 * @return
	 */
	private static int findBackCameraId() {
		// Stays -1 when no camera reports back-facing. The loop stops at the first back-facing
		// index, so the lowest such index wins.
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}
}
