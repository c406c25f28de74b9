/*
 * Wraps a speech synthesizer and the music-stream volume as a Cordova plugin. "init" must run
 * first. It caches SDK keys and app info in fields, then setParms builds the synthesizer with the
 * voice key as appid and answers with the current volume percentage. "speak" and "cancel" use
 * mTts, which is null until init. Volumes are percentages of STREAM_MUSIC's maximum. "silence"
 * mutes the stream and sets the static slienceFlag, which makes each progress callback re-mute
 * while speech plays.
 */
package com.velsanix.navigation.plugins.system;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakNative extends CordovaPlugin {
	/**
	 * Null until "init". Each init creates a new one, and onDestroy destroys the current one.
	 */
	SpeechSynthesizer mTts = null;
	/**
	 * Static, so it is shared by all instances. "silence" sets it and unmuting clears it.
	 */
	static boolean slienceFlag = false;
	CallbackContext callbackContext=null;
	CallbackContext speakCallbackContext=null;
	/**
	 * Cached app values filled by initAppInfo. voice is the speech SDK key used as appid in
	 * setParms.
	 */
	String voice="";
	String indoor_nvi="";
	String appver="";
	String pkg="";
	String appname="";
	
	/**
	 * Builds {"type": type} and delivers it to the given context. A JSONException is ignored and
	 * leaves the object empty.
	 */
	final void fireEndEvent(CallbackContext callbackContext,String type)
	{
		JSONObject obr = new JSONObject();
		
		try {
			obr.put("type", type);
		} catch (JSONException e) {
		}	
		
		callbackContext.success(obr);
	    callbackContext.error(obr);
	}

	/**
	 * The init result code is ignored.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,String info) {			
		}

		@Override
		public void onCompleted(SpeechError error) {
			// A null error means normal completion and is logged as "null". "end" is fired in both
			// cases.
			Log.e("speak", "speak execute onCompleted error="+(error != null ? error.getMessage() : null));
	         
	        // notify JS that speaking has ended
	        fireEndEvent(speakCallbackContext,"end");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
			
		}

		@Override
		public void onSpeakBegin() {
			
		}

		

		@Override
		public void onSpeakPaused() {
		}
		
		

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// keep the stream muted while silenced
			if( slienceFlag)
			  setSystemVolume(0.0);
		
		}

		@Override
		public void onSpeakResumed() {
			
		}
	};

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext _callbackContext) throws JSONException {
		Log.e("speak", "speak execute action:"+ action);
		
		// Every action overwrites this field. onCompleted reports "end" to the last "speak" call,
		// kept in speakCallbackContext.
		this.callbackContext = _callbackContext;
		
		if (action.equals("init")) {
			initAppInfo();// get appinfo
			// args[0] must be a JSON object. setParms sends this call's success result.
			setParms(args.getJSONObject(0));
			return true;
		}
		else if(action.equals("speak")){
			JSONObject jsonobj= args.getJSONObject(0);
			// "text" is required, and getString throws JSONException when it is absent.
			String text =jsonobj.getString("text");
			// Completion is reported to the latest "speak" call. A new speak replaces this
			// context, so an earlier call gets no "end".
			speakCallbackContext = _callbackContext;
			mTts.startSpeaking(text, mSynListener);  
			
			return true;
		}
		else if (action.equals("cancel")) {
			// Stops the current speech. The synthesizer stays, so "speak" works again without "init".
			mTts.stopSpeaking();// cancel 
			return true;
		}
		else if (action.equals("silence")) {
			silence(args.getJSONObject(0));
			return true;
		}
		else if (action.equals("setSystemVolume")) {
			// A percentage: 50 with a stream maximum of 15 sets 7.
			double sysVolume=args.getDouble(0);
			setSystemVolume(sysVolume);
			this.callbackContext.success();
			return true;
		}
		else if(action.equals("getSystemVolume")){
			// Replies with an integer percentage of the maximum.
			this.callbackContext.success(getSystemVolume());
			return true;
		}
		
		else
			return false;
	}

	@Override
	public void onDestroy() {
		// Guards against "init" never having run.
		if (mTts != null) {
			mTts.destroy();
		}
	}

	/**
	 * Returns the application label, or an empty string if the package lookup fails.
	 */
	public String getAppName() {
		String appName = "";
        Context context =cordova.getActivity();
        try {
        	appName = context.getPackageManager()
					.getPackageInfo(
							context.getApplicationContext().getPackageName(), 0).applicationInfo
					.loadLabel(context.getPackageManager()).toString();
				
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }
       return appName;
 }

       public String getAppPakageName() {
        	String appPakName = "";
            Context context =cordova.getActivity();
            try {
            	appPakName = context.getPackageManager()
    					.getPackageInfo(
    							context.getApplicationContext().getPackageName(), 0).packageName;
        		
    				
            }  catch (PackageManager.NameNotFoundException e) {
                 e.printStackTrace();
            }
           return appPakName;
     }

       public String getAppVersion() {
        	String version = "";
            Context context = cordova.getActivity();
            try {
        		version = context.getPackageManager()
        					.getPackageInfo(
        							context.getApplicationContext().getPackageName(), 0).versionName;
        } 
               
               catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
               }
           return version;
 }
	/**
	 * If the manifest has no meta-data, the null bundle throws and an empty string is returned. If
	 * only the key is missing, getString returns null.
	 */
	public  String getIndoorNaviMetaData() {
		String sdkKey="";
		Context context=cordova.getActivity();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			sdkKey= appInfo.metaData.getString("INDOOR_NAVI_SDK_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkKey;
	}	
	
	public int getSystemVolume(){
		AudioManager audioManager=(AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
		 int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//得到最大音量
		 int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//得到当前音量
		 // With current 7 and maximum 15, 7/15*100 = 46.67, and the cast truncates it to 46.
		 int systemVolume = (int)(((float)currentVolume/maxVolume)*100);
		 return systemVolume;
	}
	
		public String getVoiceMetaData() {
		String sdkKey="";
		Context context=cordova.getActivity();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
				
			sdkKey= appInfo.metaData.getString("VOICE_SDK_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkKey;
	}

	    public void initAppInfo(){
	    	 // Each value is fetched only while null or empty, so repeated init calls reuse the
	    	 // cached values and retry only those still empty.
	    	 if(voice==null || voice.length()<1)
	    		    voice=getVoiceMetaData();
	    	 if(indoor_nvi==null || indoor_nvi.length()<1)
	    		    indoor_nvi=getIndoorNaviMetaData();
	    	 if(appver==null || appver.length()<1)
	    		    appver=getAppVersion();
	    	 if(pkg==null || pkg.length()<1)
	    		    pkg=getAppPakageName();
	    	 if(appname==null || appname.length()<1)
	    		    appname=getAppName();
	    	
	    
	    	// the SDK keys are masked so they do not end up in the log
	    	Log.e("speak","indoor_nvi="+mask(indoor_nvi)+",ver="+appver+",pkg="+pkg+",appname="+appname+",voice="+mask(voice));
	    	
	    }

	    private static String mask(String value) {
	    	return (value == null || value.length() < 1) ? value : "***";
	    }
	    
/**
 * Reads the keys VOICE_NAME, SPEED, PITCH and KEY_REQUEST_FOCUS;
 * missing keys keep their defaults.
 */

	    public void setParms(JSONObject jsobj){
			// 1. 创建SpeechSynthesizer对象
			Activity activity = cordova.getActivity();
			// The utility is created with the voice key as appid before the synthesizer that
			// depends on it.
			SpeechUtility.createUtility(activity, "appid=" + voice + ",engine_mode=auto" );
			mTts = SpeechSynthesizer.createSynthesizer(activity, mTtsInitListener);
			mTts.setParameter("engine_type", "cloud");
			
			String voicename="xiaoyan";
			String speed="50";
			String pitch="50";
			String requestFocus="true";
			// Each missing key keeps its default.
			try {
			    voicename = jsobj.optString("VOICE_NAME", voicename);
	     	    speed= jsobj.optString("SPEED", speed);
			    pitch= jsobj.optString("PITCH", pitch);
			    requestFocus= jsobj.optString("KEY_REQUEST_FOCUS", requestFocus);
			} catch (Exception e) {
				
			}
			mTts.setParameter("voice_name", voicename);
			
			mTts.setParameter("pitch", pitch);
			mTts.setParameter("speed", speed);
			 
			// Routes speech to STREAM_MUSIC, the stream that getSystemVolume, setSystemVolume and
			// silence read and change.
			mTts.setParameter("stream_type", AudioManager.STREAM_MUSIC+"");
			mTts.setParameter("request_audio_focus", requestFocus);
			
			int systemVolume=getSystemVolume();
			// Answers through the context stored by this "init" call, reporting the volume
			// percentage from getSystemVolume.
			callbackContext.success(systemVolume);
	    }
	    
	    public void setSystemVolume(double sysVolume){
			AudioManager audioManager=(AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//得到最大音量
			// 60 with a maximum of 15 gives 9.0, and fractions are truncated. Flag 0 sets the
			// volume without showing system UI.
			int targetV = (int)(maxVolume*(sysVolume/100));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetV, 0);	//设置系统音量
	    }
	    
	    public void silence(JSONObject jsobj)
	    {
	    	AudioManager audioManager=(AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
	    	try {
				// "silence" is required. If it is missing, the JSONException is logged, and the
				// volume and the flag stay unchanged.
				if(jsobj.getBoolean("silence")){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);	//设置系统音量
		            slienceFlag=true;	
				}else{
					
					// systemVolume is a percentage, as reported by getSystemVolume.
					setSystemVolume(jsobj.getInt("systemVolume"));	//设置系统音量
		            slienceFlag=false;
				}
				
			} catch (JSONException e) {
				Log.e("speak", "silence err");
				e.printStackTrace();
			}
	    }

}
