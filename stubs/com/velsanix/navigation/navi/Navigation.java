// Stand-in for the indoor navigation engine (com.velsanix.navigation.navi.Navigation), which no
// registry serves. It keeps the settings, finds a building's map data in the app's local cache
// (files/navi/<buildingId>) and talks back to the web page through JSBridge.sendCommandToJS.
package com.velsanix.navigation.navi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.velsanix.navigation.plugins.api.JSBridge;

import java.io.File;

public class Navigation {
	public static final int DATA_LOAD_FROM_LOCAL = 1;
	public static final int DATA_NOT_EXIST = 2;
	public static final int DATA_UPDATING = 3;
	public static final int NETWORK_CONNECTING_ERROR = 4;

	private static final Navigation instance = new Navigation();
	public JSBridge jsBridge;
	boolean isWebRes, isSimulate, autoNavigation, isCrypt;
	String token;
	int logLevel;
	String buildingId;

	public static Navigation getInstance() {
		return instance;
	}

	public void setIsWebRes(boolean isWebRes) { this.isWebRes = isWebRes; }
	public void setIsSimulate(boolean isSimulate) { this.isSimulate = isSimulate; }
	public void setAutoNavigation(boolean autoNavigation) { this.autoNavigation = autoNavigation; }
	public void setToken(String token) { this.token = token; }
	public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
	public void setIsCrypt(boolean isCrypt) { this.isCrypt = isCrypt; }

	/** Reports on handler whether the building's map is in the local cache. */
	public void Initialize(Activity activity, String appName, String code, String phone, String buildingId, Handler handler) {
		this.buildingId = buildingId;
		File data = new File(new File(activity.getFilesDir(), "navi"), buildingId);
		handler.sendEmptyMessage(data.isDirectory() ? DATA_LOAD_FROM_LOCAL : DATA_NOT_EXIST);
	}

	/** Shows the building's main page: tells the web page which building and page to show. */
	public void ShowMainPage(String page) {
		Bundle bd = new Bundle();
		bd.putString("msg", "ShowMainPage");
		bd.putString("buildingId", buildingId);
		bd.putString("page", page);
		send(bd);
	}

	/** Passes a message of the page (msg, commands) to the engine, which relays it to the page's listener. */
	public void _innerPostMessage(String msg, String commands) {
		Bundle bd = new Bundle();
		bd.putString("msg", msg);
		bd.putString("commands", commands);
		send(bd);
	}

	private void send(Bundle bd) {
		if (jsBridge != null)
			jsBridge.sendCommandToJS(bd);
	}
}
