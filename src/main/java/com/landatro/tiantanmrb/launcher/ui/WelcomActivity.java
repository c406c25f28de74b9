/*
 * Runs the launch screen. It shows a splash image and secures storage permission. It then fetches
 * a token and the server configuration, shows a cached video ad, a network image ad or nothing,
 * and finally asks for location permission and routes to a login or main screen. Control runs
 * onCreate → permission check → fetchToken → fetchConfig → showAdOrWelcome, and PageLoadTask
 * stages time each screen on a worker thread before continuing on the UI thread. Without a
 * network, fetchToken skips the server and plays a cached video if one exists. The navigated flag
 * stops skip, video end, video error and the ad timer from calling goNext more than once between
 * them.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.launcher.vo.TokenInfo;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.landatro.tiantanmrb.util.LocationHelper;
import com.landatro.tiantanmrb.util.PermissionChecker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.ImageLoaderUtils;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WelcomActivity extends BaseActivity {
    //广告播放类型
    private int adType;
    //广告起始时间
    private long adStartTime;
    /**
     * Set by whichever of skip click, video error, video completion or the WAIT_AD_PAGE timer
     * first wins compareAndSet, so only that one calls goNext; the others find it already true.
     */
    private AtomicBoolean navigated = new AtomicBoolean(false);
    /**
     * Views assigned in findViews; when the LOAD_AD_PAGE stage finishes, adFrame is made visible
     * and welcomeImage is hidden.
     */
    FrameLayout adFrame;
    ImageView welcomeImage;
    ImageView adImage;
    VideoView adVideo;
    Button skipButton;
    //启动起始时间
    private long launchTime;
    //记录凭证
    private String ticket;
    //广告版本
    private long adVersion;
    private boolean adPending;

    //位置权限
    protected String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void initViews2() {
        super.initViews();
        findViews();
        // The full-screen flag hides the status bar while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // welcomeImage, skipButton and adVideo must already be assigned by findViews here, because
        // prepareSplash and bindListeners use them.
        prepareSplash();
        bindListeners();
        // From API 23 storage is checked at runtime. If writing isn't granted, read and write are
        // requested together under request code 8211 and fetchToken waits for
        // onRequestPermissionsResult; if it is granted, fetchToken runs at once and nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int externalStoragePermisson = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ArrayList<String> permissonList = new ArrayList<>();
            if (externalStoragePermisson != PackageManager.PERMISSION_GRANTED) {
                permissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                fetchToken();
            }
            if (!permissonList.isEmpty()) {
                requestPermissions(permissonList.toArray(new String[permissonList.size()]), 8211);
            }
        } else {
            // Below API 23 nothing is requested at runtime, so a missing permission leads straight
            // to the dialog that sends the user to system settings.
            if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                fetchToken();
            } else {
                showStoragePermissionDialog();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * 初始化UI数据
     */
    @Override
    public void findViews() {
        welcomeImage = (ImageView) this.findViewById(R.id.imageView);
        adImage = (ImageView) this.findViewById(R.id.ad_img);
        adVideo = (VideoView) this.findViewById(R.id.ad_videoView);
        adFrame = (FrameLayout) this.findViewById(R.id.frameLayout);
        skipButton = (Button) this.findViewById(R.id.button);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // launchTime is set only once, so coming back from the background doesn't restart the
        // clock from which LOAD_AD_PAGE measures the minimum ad time.
        if (launchTime <= 0) {
            launchTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a video ad whose skip button already shows, that is after the WAIT_VIDEO_BG stage,
        // is resumed here; before that, LOAD_AD_PAGE starts playback itself.
        if (adType == 1) {
            if (skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
                if (adVideo != null && !adVideo.isPlaying()) {
                    adVideo.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the same video ad when the activity leaves the foreground, using the same test as
        // onResume so the two stay paired.
        if (adType == 1) {
            if (skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
                if (null != adVideo) {
                    if (adVideo.isPlaying()) {
                        adVideo.pause();
                    }
                }
            }
        }
    }


    /**
     * 刷新数据
     */
    private void prepareSplash() {
        ImageLoaderUtils.loadResource(this, R.mipmap.welcome_page, welcomeImage);
        // ticket is read once here and later decides in routeByState between LoginActivity and the
        // other screens; a missing key gives the empty default.
        ticket = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "ticket", "");

    }

    /**
     * 事件监听
     */
    private void bindListeners() {
        // All three listeners share navigated, so tapping skip after the video has already
        // completed does nothing.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigated.compareAndSet(false, true)) {
                    goNext();
                }
            }
        });
        adVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlay, int what, int extra) {
                if (navigated.compareAndSet(false, true)) {
                    goNext();
                }
                // Returning true marks the error as handled, so the MediaPlayer doesn't also call
                // the completion listener.
                return true;
            }
        });
        adVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mePlay) {
                if (navigated.compareAndSet(false, true)) {
                    goNext();
                }
            }
        });
    }

    /**
     * 加载令牌信息
     */
    private void fetchToken() {
        //检查网络状态
        if (!isNetworkAvailable()) {
            // Offline, the ad version last stored under AD_UPDATE_FLAGE names the cached file;
            // version 42, for example, gives <ad dir>/advideo42.mov. Without that file only the
            // welcome page is shown.
            adVersion = CacheUtils.getSyncTime(this, DictType.AD_UPDATE_FLAGE);
            File adVideoFile = new File(StoragePaths.getAdVideoDir() + "/advideo" + adVersion + ".mov");
            if (!adVideoFile.exists()) {
                showWelcomePage();
                return;
            }
            // adType is set to 1 here because no config is fetched offline, and onResume, onPause
            // and PageLoadTask all read it to treat this as a video ad.
            adType = 1;
            adStartTime = System.currentTimeMillis();
            Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
            adVideo.setVideoURI(uri);
            adVideo.setVisibility(View.VISIBLE);
            // LOAD_AD_PAGE waits out the 1.6 s minimum before hiding the splash and starting the
            // video.
            new PageLoadTask("LOAD_AD_PAGE").execute();
            return;
        }
        // Online, the token request comes first; once it delivers data, the token is saved before
        // fetchConfig starts, and the dictionary update check is started alongside.
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/token", new String[]{}, new String[]{}), new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                TokenInfo tokenVo = JSON.parseObject(baseEntry.getData(), TokenInfo.class);
                CacheUtils.saveToken(tokenVo.getToken());
                fetchConfig();
                DictSyncManager dictSyncManager = DictSyncManager.getInstance(MainApplication.getAppContext());
                dictSyncManager.checkDictUpdates();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // An error reply (other than the token refresh of errCode 3) also moves on.
                if (response.getErrCode() != 0 && response.getErrCode() != 3) {
                    goNext();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                goNext();
            }
        });
    }

    /**
     * 获取系统配置
     */
    private void fetchConfig() {
        // The query fixes hospitalNo, action and pageVersion. The reply's data is a JSON object
        // whose fields are copied into shared preferences under the same keys used to read them.
        HttpHelper.getWithLog(
                ApiUrls.buildGetUrl("/app/system/get_url##1.0.0.0##",
                        new String[]{"hospitalNo", "action", "pageVersion"},
                        new String[]{"400686320", "get_an_url", "1.0.0"}), new JsonTokenResponseHandler
                        () {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        String data = baseEntry.getData();
                        JSONObject jsonObject = JSON.parseObject(data);
                        // ad_type picks the next screen in showAdOrWelcome: 1 gives the cached
                        // video, 0 the network image, and any other value the plain welcome page.
                        adType = jsonObject.getIntValue("ad_type");
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.AD_IMG_URL, jsonObject.getString(AppConstants.AD_IMG_URL));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_1, jsonObject.getString(AppConstants.SYSTEM_URL_1));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_2, jsonObject.getString(AppConstants.SYSTEM_URL_2));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_3, jsonObject.getString(AppConstants.SYSTEM_URL_3));

                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_4, jsonObject.getString(AppConstants.SYSTEM_URL_4));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_5, jsonObject.getString(AppConstants.SYSTEM_URL_5));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_6, jsonObject.getString(AppConstants.SYSTEM_URL_6));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_7, jsonObject.getString(AppConstants.SYSTEM_URL_7));
                        // AD_VIDEO_URL must be stored before showAdOrWelcome runs, because
                        // downloadAd reads it back from preferences rather than from this reply.
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.AD_VIDEO_URL, jsonObject.getString(AppConstants.AD_VIDEO_URL));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_8, jsonObject.getString(AppConstants.SYSTEM_URL_8));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_9, jsonObject.getString(AppConstants.SYSTEM_URL_9));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_10, jsonObject.getString(AppConstants.SYSTEM_URL_10));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_11, jsonObject.getString(AppConstants.SYSTEM_URL_11));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_12, jsonObject.getString(AppConstants.SYSTEM_URL_12));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_13, jsonObject.getString(AppConstants.SYSTEM_URL_13));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_14, jsonObject.getString(AppConstants.SYSTEM_URL_14));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_15, jsonObject.getString(AppConstants.SYSTEM_URL_15));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_16, jsonObject.getString(AppConstants.SYSTEM_URL_16));
                        SharedPreferencesUtils.put(WelcomActivity.this, AppConstants.SYSTEM_URL_17, jsonObject.getString(AppConstants.SYSTEM_URL_17));
                        showAdOrWelcome();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        // As with the token request, an error code other than 0 or 3 skips the ad
                        // and moves straight on.
                        if (response.getErrCode() != 0 && response.getErrCode() != 3) {
                            goNext();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // A failed request also moves on without showing any ad.
                        goNext();
                    }

                }
        );
    }

    /**
     * 显示广告或者欢迎页面
     */
    private void showAdOrWelcome() {
        if (adType == 1) {
            showCachedAd();
        } else if (adType == 0) {
            showNetworkAd();
        } else {
            showWelcomePage();
        }
    }


    /**
     * 显示缓存广告视频
     */
    private void showCachedAd() {
        // adVersion is kept in the field because downloadAd builds the same file name from it when
        // the file is missing.
        adVersion = CacheUtils.getSyncTime(this, DictType.AD_UPDATE_FLAGE);
        File adVideoFile = new File(StoragePaths.getAdVideoDir() + "/advideo" + adVersion + ".mov");
        if (adVideoFile.exists()) {
            adStartTime = System.currentTimeMillis();
            Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
            adVideo.setVideoURI(uri);
            adVideo.setVisibility(View.VISIBLE);
            //开始播放视频
            new PageLoadTask("LOAD_AD_PAGE").execute();
        } else {
            downloadAd();
        }
    }

    /**
     * 下载广告视频
     */
    private void downloadAd() {
        // The directory and an empty target file are created first; if the file still can't be
        // made, no download starts and goNext runs.
        File videoDir = new File(StoragePaths.getAdVideoDir());
        final File adVideoFile = new File(videoDir.getPath(), "/advideo" + adVersion + ".mov");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        try {
            if (!adVideoFile.exists()) {
                adVideoFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = (String) SharedPreferencesUtils.get(this, AppConstants.AD_VIDEO_URL, "");
        AsyncHttpClient httpClient = HttpHelper.createDefaultClient();
        if (adVideoFile.exists()) {
            // The false flag makes the handler write over the file rather than append to it, so a
            // file left by an earlier run is replaced.
            httpClient.get(url, new FileAsyncHttpResponseHandler(adVideoFile,false) {
                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    // adStartTime is taken only after the download, so download time counts toward
                    // the 1.6 s minimum. A download that took 3 s therefore adds no further wait.
                    adStartTime = System.currentTimeMillis();
                    Uri uri = Uri.parse(adVideoFile.getAbsolutePath());
                    adVideo.setVideoURI(uri);
                    adVideo.setVisibility(View.VISIBLE);
                    //开始播放视频
                    new PageLoadTask("LOAD_AD_PAGE").execute();
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    Logger.e("======================广告视屏下载失败");
                    // The partly written file is deleted so that showCachedAd on a later launch
                    // doesn't find and play it.
                    adVideoFile.delete();
                    goNext();
                }
            });
        } else {
            goNext();
        }


    }


    /**
     * 显示在线图片广告
     */
    private void showNetworkAd() {
        String adUrl = (String) SharedPreferencesUtils.get(this, AppConstants.AD_IMG_URL, "");
        if (!TextUtils.isEmpty(adUrl)) {
            // The stored sync time for ad_update_date is appended, giving for example
            // <url>?timestamp=12345, so the requested URL changes whenever that time changes.
            long timestamp = CacheUtils.getSyncTime(this, DictType.fromDictCode("ad_update_date"));
            adUrl = adUrl + "?timestamp=" + timestamp;
            ImageLoaderUtils.displayImage(this, adUrl, R.mipmap.welcome_page, adImage);
            adStartTime = System.currentTimeMillis();
            new PageLoadTask("LOAD_AD_PAGE").execute();
        } else {
            // Without an image URL no ad stage starts and the app moves on at once.
            goNext();
        }
    }

    /**
     * 显示欢迎页面
     */
    private void showWelcomePage() {
        // Reached for ad types other than 0 and 1, and offline when no cached video exists; the
        // 700 ms wait then ends in goNext.
        new PageLoadTask("LOAD_WELCOME_PAGE").execute();
    }

    /**
     * 跳转到下一个页面
     */
    private void goNext() {
        try {
            // From API 23, if neither coarse nor fine location is held, location is requested with
            // code 100 and routing continues in onRequestPermissionsResult. Holding either one is
            // enough to start location and route at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!PermissionChecker.hasAnyPermission(WelcomActivity.this, locationPermissions)) {
                    ActivityCompat.requestPermissions(WelcomActivity.this, locationPermissions, 100);
                } else {
                    LocationHelper.startLocation(MainApplication.getAppContext());
                    routeByState();
                }
            } else {
                LocationHelper.startLocation(MainApplication.getAppContext());
                routeByState();
            }
        } catch (Exception e) {
            routeByState();
        }
    }

    /**
     * 根据不同的登录模式，进入不同的登录页
     */
    private void routeByState() {
        // The ticket comes from prepareSplash(); an empty ticket always leads to LoginActivity.
        if (!TextUtils.isEmpty(ticket)) {
            // Both flags default to false. The three checks below can't both match: a set
            // fingerprint flag always wins, password alone leads to PasswordLoginActivity, and
            // neither leads to MainActivity with an empty extras bundle.
            boolean securityPassword = (boolean) SharedPreferencesUtils.get(this, "security_password", Boolean.valueOf(false));
            boolean securityFingerprint = (boolean) SharedPreferencesUtils.get(this, "security_fingerprint", Boolean.valueOf(false));
            if(securityPassword&&!securityFingerprint){
                startActivity(new Intent(WelcomActivity.this, PasswordLoginActivity.class));
                finish();
            }
            if (securityFingerprint) {
                startActivity(new Intent(WelcomActivity.this, FingerprintLoginActivity.class));
                finish();
            }
            if(!securityPassword&& !securityFingerprint){
                Intent intent = new Intent(WelcomActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(WelcomActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkAvailable() {
        // The network counts as available when the type name is non-empty; fetchToken uses this to
        // choose between the server and the offline cached ad.
        String netStatus = NetworkUtils.getNetworkTypeName(MainApplication.getAppContext());
        return !TextUtils.isEmpty(netStatus);
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result is checked, which is coarse location, the first entry of
                // locationPermissions. A denial shows a toast but routes the same way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper.startLocation(WelcomActivity.this);
                    routeByState();
                } else {
                    CommonUtils.showToast("位置信息未授权");
                    routeByState();
                }
                break;
            case 8211:
                // Across all results, granted becomes true if any permission was granted and
                // isPermission becomes false if any was denied. For example, read granted and
                // write denied sets both, so fetchToken runs and the dialog also shows. An empty
                // result array leaves granted false and isPermission true, so neither runs.
                boolean isPermission = true;
                boolean granted = false;
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    } else if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        isPermission = false;
                    }
                }
                //只加载一次，避免重复请求和重复跳转
                if (granted) {
                    fetchToken();
                }
                if (!isPermission) {
                    showStoragePermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 获取权限提示
     */
    private void showStoragePermissionDialog() {
        // The dialog can't be dismissed, and both buttons end the process with System.exit(0); the
        // settings button first opens this app's details page.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("获取存储空间")
                .setMessage(new StringBuilder().append("我们需要获取存取空间，为你存储个人信息").append("；否则，你将无法正常使用健康云").toString() + "\r\n设置路径：设置->应用->天坛病历助手->权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(0);
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // API 9 and above use the application-details settings action with a
                        // package URI; older versions open the settings app's InstalledAppDetails
                        // screen by class name.
                        if (Build.VERSION.SDK_INT >= 9) {
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(localIntent);
                        System.exit(0);
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback still running when the activity is destroyed is suspended.
        if (adVideo != null) {
            if (adVideo.isPlaying()) {
                adVideo.suspend();
            }
        }

    }

    /**
     * 启动页面数据处理进程(并发)
     */
    private class PageLoadTask extends AsyncTask {
        /**
         * stage selects both the sleep in doInBackground and the follow-up in onPostExecute.
         * Stages chain as LOAD_AD_PAGE → WAIT_VIDEO_BG → WAIT_AD_PAGE for a video and LOAD_AD_PAGE
         * → WAIT_AD_PAGE for an image.
         */
        private String stage;

        public PageLoadTask(String stage) {
            this.stage = stage;
        }

        /**
         * Runs on a worker thread, so these sleeps delay only the next step and not the UI.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            switch (stage) {
                case "LOAD_WELCOME_PAGE": {
                    //使欢迎页至少显示700ms
                    SystemClock.sleep(700);
                    break;
                }
                case "LOAD_AD_PAGE": {
                    // 使广告页最短显示1.6秒
                    long offsetTime = adStartTime - launchTime;
                    // If the ad was ready 600 ms after launch, this sleeps 1000 ms, so the ad
                    // appears 1.6 s after launch; if it was ready at 2000 ms, there is no sleep.
                    if (offsetTime < 1600) {
                        SystemClock.sleep(1600 - offsetTime);
                    }
                    break;
                }
                //等待广告播放5秒钟，进行跳转
                case "WAIT_AD_PAGE": {
                    SystemClock.sleep(5000);
                    break;
                }
                case "WAIT_VIDEO_BG": {
                    SystemClock.sleep(400);
                    break;
                }
                // An unknown stage sleeps nothing, and onPostExecute has no case for it either.
                default: {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            switch (stage) {
                // No ad listener can fire on this path, so goNext is called without checking
                // navigated.
                case "LOAD_WELCOME_PAGE": {
                    goNext();
                    break;
                }
                case "LOAD_AD_PAGE": {
                    //显示广告
                    welcomeImage.setVisibility(View.GONE);
                    adFrame.setVisibility(View.VISIBLE);
                    if (1 == adType) {
                        adVideo.start();
                        //等待0.4秒后修改背景为透明，（防止闪屏）
                        new PageLoadTask("WAIT_VIDEO_BG").execute();
                    } else if (adType == 0) {
                        //显示跳过按钮，广告从默认开始计时
                        skipButton.setVisibility(View.VISIBLE);
                        //等待广告播放5秒钟
                        new PageLoadTask("WAIT_AD_PAGE").execute();
                    }
                    break;
                }
                case "WAIT_AD_PAGE": {
                    // After the 5 s wait a video still playing is suspended before moving on. If
                    // skip, completion or error has already moved on, navigated blocks a second
                    // goNext.
                    if (adType == 1) {
                        if (adVideo != null && adVideo.isPlaying()) {
                            adVideo.suspend();
                        }
                    }
                    if (navigated.compareAndSet(false, true)) {
                        goNext();
                    }
                    break;
                }
                case "WAIT_VIDEO_BG": {
                    // 修改背景为透明
                    adVideo.setBackgroundResource(android.R.color.transparent);
                    //显示跳过按钮，倒计时开始
                    skipButton.setVisibility(View.VISIBLE);
                    //等待广告播放5秒钟
                    new PageLoadTask("WAIT_AD_PAGE").execute();
                    break;
                }
            }
        }
    }
}
