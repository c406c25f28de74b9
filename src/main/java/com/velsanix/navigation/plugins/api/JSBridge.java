/*
 * Exposes the Navigation singleton to the web layer as a Cordova plugin and carries messages back
 * to it. execute dispatches on the action name. "openBuild" configures and initializes Navigation
 * for the building id in args[0], passing mHandler so that data and network status come back as a
 * page display or a toast. "popWindow" and "postMessage" forward messages to Navigation, and
 * "encode"/"decode" run StringCipher. initialize stores this instance in Navigation.jsBridge, and
 * sendCommandToJS pushes a Bundle as JSON to the callback kept by "addMessageListener".
 */
package com.velsanix.navigation.plugins.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velsanix.navigation.util.cipher.StringCipher;
import com.velsanix.navigation.navi.Navigation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge extends CordovaPlugin {

	/**
	 * Tag for the log line written in initialize.
	 */
	public static final String TAG = "BuildingList"; 
	Context mContext;
	/**
	 * Set by "addMessageListener" and kept open for repeated results. Until then sendCommandToJS
	 * returns false. A later call replaces it, so only the latest listener receives messages.
	 */
	private CallbackContext watchMessageCallback = null;
	public static CallbackContext watchMsgCallback = null;
	/**
	 * mHandler calls ShowMainPage on this field, so it uses whatever instance the last openBuild,
	 * popWindow or postMessage call assigned.
	 */
	Navigation navi = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Every matched branch returns true and only an unknown action returns false. Only encode
		// and decode send a result through callbackContext.
		if (action.equals("openBuild")) {
			// args:0 buildingid 
			navi = Navigation.getInstance();
			// The flags and the token are all set on the singleton before Initialize is called, so
			// they are already in place when it runs.
			navi.setIsWebRes(true);
			navi.setIsSimulate(false);
			navi.setAutoNavigation(false);
			navi.setToken("YOUR_NAVIGATION_TOKEN");
			// set log level before initialize
			navi.setLogLevel(0);
			navi.setIsCrypt(false);
			// args[0] is the building id, and a missing argument throws JSONException out of
			// execute. mHandler receives the status codes handled below.
			navi.Initialize(cordova.getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "00100102", "13512345678",args.getString(0),mHandler);
		} 
		else if (action.equals("openBuildList")) {

			// Returns result code 1030 with the activity's own intent, then closes the hosting
			// activity.
			cordova.getActivity().setResult(1030,
					cordova.getActivity().getIntent());
			cordova.getActivity().finish();

			return true;
		} 
		else if (action.equals("popWindow")) {
			navi = Navigation.getInstance();
			// PopBackWindow is posted whichever activity hosts the plugin. The activity is closed
			// with code 1030 only when it is NaviActivity.
			navi._innerPostMessage("PopBackWindow","");
			String actname = cordova.getActivity().getClass().getName();
			if (actname.equals("com.velsanix.navigation.navi.NaviActivity")) {
				cordova.getActivity().setResult(1030,
						cordova.getActivity().getIntent());
				cordova.getActivity().finish();
			}

			return true;
		} 
		else if (action.equals("postMessage")) {
			String msg = args.getString(0);
			String commands = args.getString(1);
			navi = Navigation.getInstance();
			navi._innerPostMessage(msg,commands);
		} 
		else if (action.equals("addMessageListener")) {
			// No result is sent here. The context is kept for sendCommandToJS, which marks each
			// result keep-callback.
			this.watchMessageCallback = callbackContext;
		} 
		else if (action.equals("encode")) {
			String content = args.getString(0);
			String key="";
			// The key is optional, and a call with one argument passes an empty key.
			if(args.length() > 1) 
				key= args.getString(1);
			String strret = StringCipher.encode(content, key);
			PluginResult result = new PluginResult(PluginResult.Status.OK,strret);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		}
		else if (action.equals("decode")) {
			String content = args.getString(0);
			String key="";
			if(args.length() > 1) 
				key= args.getString(1);
			String strret = StringCipher.decode(content, key);
			PluginResult result = new PluginResult(PluginResult.Status.OK,strret);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		}
		
		else {
			return false;
		}

		return true;
	}

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 * 
	 * @param cordova
	 *            The context of the main Activity.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		Log.d(TAG, "BuildingList initialize");
		super.initialize(cordova, webView);
		// Stored as the context for the toasts shown by mHandler.
		this.mContext = cordova.getActivity();
		Navigation.getInstance().jsBridge = this;
	}

	/**
	 * Built by the field initializer when the plugin is constructed. The no-argument Handler
	 * constructor binds it to that thread's looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Local data shows the main page with an empty argument. The three status codes below
			// show toasts, and any other code is ignored.
			if (msg.what == Navigation.DATA_LOAD_FROM_LOCAL) {
				// 首先使用本地缓存的数据显示导航图
				navi.ShowMainPage("");
			} else if (msg.what == Navigation.DATA_NOT_EXIST) {
				Toast.makeText(mContext, "\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\u85c9\u3051\u7490\ufffd", Toast.LENGTH_SHORT).show();

			} else if (msg.what == Navigation.DATA_UPDATING) {
				Toast.makeText(mContext, "\ufffd\ufffd\u7248\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\u6212\u8151...", Toast.LENGTH_LONG).show();
			} else if (msg.what == Navigation.NETWORK_CONNECTING_ERROR) {
				Toast.makeText(mContext, "\u7f03\ufffd\u7f01\ufffd\ufffd\ufffd\u70ac\ufffd\u30e5\u3051\u7490\ufffd...", Toast.LENGTH_LONG).show();
			}
		}
	};

	public boolean sendCommandToJS(Bundle bd) {
		// Only this local copy is null-checked, but the result is sent through the field.
		CallbackContext cbkwm = this.watchMessageCallback;
		try {
			if (cbkwm != null) {
				JSONObject sb = new JSONObject();
				for (String key : bd.keySet()) {
					// Every value is converted with toString, so a Bundle holding floor=3 reaches
					// JS as {"floor":"3"}. A null value throws, the exception is caught below and
					// the method returns false.
					String value = bd.get(key).toString();
					sb.put(key, value);
				}

				PluginResult result = new PluginResult(PluginResult.Status.OK, sb);
				result.setKeepCallback(true);
				this.watchMessageCallback.sendPluginResult(result);
				return true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return false;

	}

}
