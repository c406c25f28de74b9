/*
 * Decides whether fingerprint login can be offered using the support library's
 * FingerprintManagerCompat. getFingerprintManager requires API 23 or newer, sensor hardware and at
 * least one enrolled fingerprint, and returns null when any check fails, showing a toast only for
 * missing hardware. isFingerprintAvailable checks the OS level and hardware but not enrollment.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintUtil {

	public static FingerprintManagerCompat getFingerprintManager(Context context) {
		if (!isFingerprintSupportedOs()) {
			return null;
		}
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
		if (!isHardwareAvailable(fingerprintManager)) {
			CommonUtils.showToast("");
			return null;
		}
		if (!hasEnrolledFingerprints(fingerprintManager)) {
			return null;
		}
		return fingerprintManager;
	}

	public static boolean isFingerprintSupportedOs() {
		// API level 23 is where the platform fingerprint API first appeared.
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isHardwareAvailable(FingerprintManagerCompat fingerprintManager) {
		//判断当前设备是否有指纹识别的硬件
		if (fingerprintManager.isHardwareDetected()) {
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasEnrolledFingerprints(FingerprintManagerCompat fingerprintManager) {
		//判断当前设备是否有已录入的指纹
		if (fingerprintManager.hasEnrolledFingerprints()) {
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isFingerprintAvailable(Context context){
		FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
		// Short-circuit order means the hardware is queried only on API 23 and up.
		if (isFingerprintSupportedOs() && isHardwareAvailable(manager)){
			return true;
		}else{
			return false;
		}
	}
}
