/*
 * Application class that also hosts React Native. onCreate fills shared static state (context,
 * main handler, package and device info, storage directories) and then sets up logging, the device
 * token, image loading, analytics, activity tracking, push and RongCloud, in that order. Static
 * accessors give the rest of the app a lazily opened database and session, plus the signed-in
 * User. That User is cached in memory and persisted as JSON in SharedPreferences. The React host
 * loads its JS bundle through CodePush.
 */
package com.landatro.tiantanmrb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.beefe.picker.PickerViewPackage;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.db.DaoMaster;
import com.landatro.tiantanmrb.common.db.DaoSession;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.landatro.tiantanmrb.rn.CommonReactPackage;
import com.landatro.tiantanmrb.rn.JsToJavaPackage;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.util.GeTuiPushHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Settings;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.xb.contactpicker.c;
import com.zhuxing.frame.utils.DeviceRomUtils;
import com.zhuxing.frame.utils.ImageLoaderUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nullable;

public class MainApplication extends MultiDexApplication implements ReactApplication {
    /**
     * Created in onCreate on the main thread, and a Handler built without a Looper binds to the
     * creating thread, so posts run on the main thread.
     */
    public static Handler mainHandler;
    /**
     * Holds the most recently started or resumed activity; nothing clears it when an activity
     * stops or is destroyed.
     */
    public static Activity currentActivity = null;
    public static int versionCode;
    public static String versionName;
    public static String packageName;
    public static Properties buildProperties;
    public static Context appContext;
    public static String channelName;
    public static File externalDir;
    public static File appDataDir;
    public static boolean isSdkDevice;

    public static String appLabel;
    private static DaoMaster databaseManager;
    private static DaoSession databaseSession;

    private static User currentUser;


    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {

        private String bundleName = "";
        private String bundleAssetName = "";

        @Override
        public boolean getUseDeveloperSupport() {
            return AppConfig.DEBUG_MODE;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new c(),
                    new PickerViewPackage(),
                    new PickerPackage(),
                    new CodePush(bundleName, MainApplication.this, false),
                    new JsToJavaPackage(),
                    new CommonReactPackage()
                    ,new com.lwansbrough.RCTCamera.RCTCameraPackage()
            );
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            // Lets CodePush supply the bundle path, so a bundle it has downloaded can be used
            // instead of the packaged one.
            return CodePush.getJSBundleFile();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // Set first because the init calls below use it; initAppInfo assigns it again.
        appContext = getApplicationContext();
        mainHandler = new Handler();
        initAppInfo();

        // Runs before initPush, which logs through Logger.
        initLogger();
        initAppToken();
        ImageLoaderUtils.init();
        AnalyticsUtils.initAnalytics();
        registerActivityTracker();
        initPush();

        RongCloudHelper.initRongCloud(this);
    }


    protected void initLogger() {
        Settings
                loggerSettings =
                Logger
                        .init("frame-DEBUG")
                        .methodCount(3)
                        .hideThreadInfo();
        // The log level is set to NONE only when the base URL equals the web app address; in every
        // other case the default level stays.
        if (ServerConfig.getBaseUrl().equals("https://app.medrecords.example/records-webapp")) {
            loggerSettings.logLevel(LogLevel.NONE);
        }
    }

    protected void initAppInfo() {
        appContext = getApplicationContext();
        appContext.getResources().getConfiguration();
        buildProperties = new Properties();
        try {
            // Any failure is swallowed, leaving buildProperties empty.
            buildProperties.load(new FileInputStream("/system/build.prop"));
        } catch (Throwable e) {
        }
        PackageManager packageManager = getPackageManager();
        try {
            // If the package cannot be found, the fields below are not set: version info and
            // package name stay null or 0, and so do externalDir and appDataDir.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appLabel = getString(packageInfo.applicationInfo.labelRes);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;

            externalDir = Environment.getExternalStorageDirectory();
            // Must follow the externalDir assignment, because getAppDataDir starts from it.
            appDataDir = getAppDataDir(packageName);
            // True when the device model is exactly "sdk", ignoring case.
            isSdkDevice = "sdk".equalsIgnoreCase(Build.MODEL);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 ROM 类型设置推送渠道
     */
    private void initPush() {

        MainApplication.channelName = DeviceRomUtils.getRomType();
        Logger.d("" + channelName);

        // Switching on a String requires channelName to be non-null, or it throws
        // NullPointerException. Values other than these three leave pushType unchanged, and only
        // the "sys_else" case starts GeTui push.
        switch (channelName) {
            case "sys_miui":
                StoragePaths.pushType = "3";
                break;
            case "sys_emui":
                StoragePaths.pushType = "4";
                break;
            case "sys_else":
                StoragePaths.pushType = "2";
                GeTuiPushHelper.initPush(this);
                break;
        }
    }


    private void registerActivityTracker() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Both the started and resumed callbacks record the activity, so it is tracked as
                // soon as it becomes visible.
                MainApplication.currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MainApplication.currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * Picks a hidden directory named "." plus the package name under external storage, for example
     * ".com.landatro.tiantanmrb". If that cannot be created it falls back to the external root,
     * and with no external storage it uses the internal files directory. mkdirs then makes sure
     * the result exists.
     */
    protected File getAppDataDir(final String packageName) {
        File dir = externalDir;
        if (dir != null) {
            File directory = new File(dir, "." + packageName);

            if (directory.isDirectory() || directory.mkdir())
                dir = directory;
        } else {
            dir = appContext.getFilesDir();
        }

        dir.mkdirs();
        return dir.getAbsoluteFile();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Opens the database on the first call only; later calls return the same instance and ignore
     * the context passed in.
     */
    public static DaoMaster getDatabaseManager(Context context) {
        if (databaseManager == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "tiantanmrb.db", null);
            databaseManager = new DaoMaster(helper.getWritableDatabase());
        }
        return databaseManager;
    }

    public static DaoSession getDatabaseSession(Context context) {
        if (databaseSession == null) {
            if (databaseManager == null) {
                databaseManager = getDatabaseManager(context);
            }

            // One session is created and shared by every caller from then on.
            databaseSession = databaseManager.newSession();
        }

        return databaseSession;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void saveUser(User user) {
        // A null user is stored as an empty string, which getCurrentUser reads as no user; commit
        // writes synchronously before the in-memory copy is updated.
        SharedPreferences preference = getAppContext().getSharedPreferences("", MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();
        String userStr = "";
        if (user != null)
            userStr = JSON.toJSONString(user);
        editor.putString("user", userStr);
        editor.commit();
        currentUser = user;
    }

    public static User getCurrentUser() {
        // Reads SharedPreferences only while nothing is cached; a successfully parsed user is then
        // kept in memory for later calls.
        if (currentUser == null) {
            SharedPreferences preference = getAppContext().getSharedPreferences("", MODE_PRIVATE);
            String userStr = preference.getString("user", "");
            if (!"".equals(userStr)) {
                currentUser = JSON.parseObject(userStr, User.class);
                return currentUser;
            } else {
                return null;
            }
        } else {
            return currentUser;
        }
    }

    public static String getCurrentUserId() {
        User user = getCurrentUser();
        return user != null ? user.getUserId() : "";
    }


    public static String getCurrentPid() {
        User user = getCurrentUser();
        return user != null ? user.getCurrentPid() : "";
    }

    /**
     * Changes only the in-memory User; the stored JSON is unchanged until saveUser is called
     * again.
     */
    public static void setCurrentPid(String pid) {
        User user = getCurrentUser();
        if (user != null) {
            user.setCurrentPid(pid);
        }
    }

    public static String getCurrentName() {
        User user = getCurrentUser();
        return user != null ? user.getCurrentName() : "";
    }

    public static void setCurrentName(String patientName) {
        User user = getCurrentUser();
        if (user != null) {
            user.setCurrentName(patientName);
        }
    }

    /*********  首次运行时生成设备唯一标识并保存  *******/
    public void initAppToken() {
        // Generates and stores a UUID only when no token is stored yet or it is empty, so the
        // token stays the same across launches.
        String appToken = (String) SharedPreferencesUtils.get(this, "appToken", "");
        if (TextUtils.isEmpty(appToken)) {
            String uuid = com.zhuxing.frame.utils.device.UuidUtils.createUuid();
            SharedPreferencesUtils.put(this, "appToken", uuid);
        }
    }
}
