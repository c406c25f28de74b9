/*
 * Cordova plugin with one action, "setSystemVolume", which sets the music stream volume from
 * args[0]. Any other action returns false.
 */
package com.velsanix.navigation.plugins.system;

import android.content.Context;
import android.media.AudioManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SystemVolume extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
	
		if (action.equals("setSystemVolume")) {
			double sysVolume=args.getDouble(0);
			setSystemVolume(sysVolume);
			callbackContext.success();
			return true;
		}
		else
			return false;
	}
	
	public void setSystemVolume(double sysVolume){
		AudioManager audioManager=(AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//得到最大音量
		// The argument scales the maximum directly, so 0.5 with a maximum of 15 gives 7. Unlike
		// SpeakNative.setSystemVolume, the value is not divided by 100.
		int targetV = (int)(maxVolume*sysVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetV, 0);	//设置系统音量
	}
		   
}
