/*
 * Base activity that sets the content view from a layout id supplied by the subclass, reports page
 * start and end to analytics on resume and pause, hides the soft keyboard on touch-down, and
 * offers status bar tinting, fragment replacement, a user icon loader and a way to store server
 * URLs and start a dictionary check. It also runs the app update flow: checkVersion asks the
 * server for the current version, and showUpdateDialog picks either a forced prompt or an optional
 * prompt shown at most once a week. The forced prompt downloads the package behind a progress
 * dialog, and updateHandler then updates the bar, dismisses the dialog and calls installApk. The
 * download callbacks and the handler share downloadProgress, progressBar, downloadProgressDialog
 * and apkFile. The version callbacks and the optional dialog use the activity field as their
 * context, so setActivity is expected to be called before checkVersion.
 */
package com.landatro.tiantanmrb.common.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.service.UpdateVersionService;
import com.landatro.tiantanmrb.launcher.vo.VersionEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.ImageLoaderUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;
import com.zhuxing.frame.device.StatusBarTinter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity基类
 */
public abstract class BaseActivity extends com.zhuxing.frame.base.BaseActivity {
    /**
     * Page name sent to analytics in onResume and onPause; onCreate replaces this default with
     * getLocalClassName, so the default only holds while onCreate is still running.
     */
    protected String tag = "BaseActivity";
    /**
     * Assigned only in showDownloadProgress; the MSG_PROGRESS branch writes to it, so progress
     * messages expect the progress dialog to have been built first.
     */
    ProgressBar progressBar = null;
    private Dialog downloadProgressDialog;
    /**
     * Message codes for updateHandler, sent by the download callbacks so the progress bar, dialog
     * and install steps run on the handler's thread.
     */
    private static final int MSG_PROGRESS = 0x01;       // 更新进度
    private static final int MSG_INSTALL = 0x02;        // 安装
    private static final int MSG_NETWORK_ERROR = 0x03;  // 网络错误
    /**
     * Download percentage in the range 0 to 100, written by onProgress and read by the
     * MSG_PROGRESS branch.
     */
    private int downloadProgress;
    private File apkDir;
    /**
     * Set in onSuccess before MSG_INSTALL is sent; installApk reads it, so it relies on this
     * order.
     */
    private File apkFile;
    /**
     * Returns true for a Back key event with repeat count 0, which marks it handled; any other key
     * or a repeated Back returns false and goes to the dialog's normal handling.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Context used by the version check and the optional update dialog; it is assigned only
     * through setActivity.
     */
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews2 so that subclasses can look up their views there.
        setContentView(getLayoutId());
        initViews2();
        tag = getLocalClassName();
    }

    /**
     * 取得布局文件
     */
    protected abstract int getLayoutId();


    /**
     * 初始化view
     */
    public abstract void initViews2();

    /**
     * On KitKat and later this makes both the status and navigation bars translucent and tints the
     * status bar with the theme's colorPrimaryDark; on older versions it sets only the translucent
     * status flag and uses the fixed them_color resource.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void applyStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(resolvePrimaryDarkColor());
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);

            StatusBarTinter barTintManager = new StatusBarTinter(this);
            barTintManager.setStatusBarTintEnabled(true);
            barTintManager.setStatusBarTintResource(R.color.them_color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackPageStart(tag);
        AnalyticsUtils.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.trackPageEnd(tag);
        AnalyticsUtils.trackPause(this);
    }

    /**
     * Issues the server URL request first, then asks DictSyncManager to check for dictionary
     * updates.
     */
    protected void initDictionary() {
        //------ 获取链接 --------
        fetchServerUrls();
        //------ 检查字典更新 --------
        DictSyncManager dictSyncManager = DictSyncManager.getInstance(this);
        dictSyncManager.checkDictUpdates();
    }

    private void fetchServerUrls() {
        // Builds a GET URL with fixed hospitalNo, action and pageVersion values; the path,
        // including its "##" segment, is passed to ApiUrls.buildGetUrl as it is.
        String url = ApiUrls.buildGetUrl("/app/system/get_url##1.0.0.0##",
                new String[]{"hospitalNo", "action", "pageVersion"}, new String[]{"400686320", "get_an_url", "1.0.0"});

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onEntry(BaseEntry baseEntry) {
                // The entry's data is parsed as a JSON object and each of the fourteen URL_KEY
                // entries is copied into shared preferences under the same key name; a key that is
                // absent from the response yields null from getString.
                String data = baseEntry.getData();
                JSONObject jsonObject = JSON.parseObject(data);
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_1, jsonObject.getString(AppConstants.URL_KEY_1));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_2, jsonObject.getString(AppConstants.URL_KEY_2));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_3, jsonObject.getString(AppConstants.URL_KEY_3));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_4, jsonObject.getString(AppConstants.URL_KEY_4));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_5, jsonObject.getString(AppConstants.URL_KEY_5));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_6, jsonObject.getString(AppConstants.URL_KEY_6));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_7, jsonObject.getString(AppConstants.URL_KEY_7));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_8, jsonObject.getString(AppConstants.URL_KEY_8));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_9, jsonObject.getString(AppConstants.URL_KEY_9));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_10, jsonObject.getString(AppConstants.URL_KEY_10));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_11, jsonObject.getString(AppConstants.URL_KEY_11));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_12, jsonObject.getString(AppConstants.URL_KEY_12));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_13, jsonObject.getString(AppConstants.URL_KEY_13));
                SharedPreferencesUtils.put(BaseActivity.this, AppConstants.URL_KEY_14, jsonObject.getString(AppConstants.URL_KEY_14));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }

    /**
     * A null fragment is ignored. Exceptions thrown while building or committing the transaction,
     * such as committing after the state has been saved, are caught and printed, so the caller is
     * never told that the replace failed.
     */
    public void replaceFragment(int contentId, Fragment fragment, int backEntry, String tag) {
        if (fragment != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(contentId, fragment, tag);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space on ACTION_DOWN hides the keyboard of the focused view; the event still goes on to
        // the normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置状态栏颜色。
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏透明
            setStatusBarTranslucent(activity, true);
        }
        StatusBarTinter tintManager = new StatusBarTinter(activity);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置状态栏颜色
        tintManager.setStatusBarTintResource(statusColor);
    }

    /**
     * 设置状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarTranslucent(Activity activity, boolean on) {
        // Toggles only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as they
        // are: on sets it with |=, off clears it with &= ~bits.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Resolves the theme attribute colorPrimaryDark; typedValue.data holds the colour value when
     * the attribute resolves to a colour.
     */
    private int resolvePrimaryDarkColor() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    // 异步下载用户头像
    public class ImageLoadTask extends AsyncTask {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            File file = downloadUserIcon(this.url);
            return file;
        }

        @Override
        protected void onPostExecute(Object file) {
            File imageFile = (File) file;
            if (imageFile != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                if (bitmap != null) {
                    this.imageView.setImageBitmap(bitmap);
                } else {
                    ImageLoaderUtils.displayImage(BaseActivity.this, url, R.drawable.vector_user_portrait_43, imageView);
                }
            } else {
                ImageLoaderUtils.displayImage(BaseActivity.this, url, R.drawable.vector_user_portrait_43, imageView);
            }
        }
    }

    /**
     * Returns null when the URL cannot be opened or the response code is not 200. Once the target
     * File has been created it is returned even if the copy later throws, so the decode in
     * onPostExecute is what decides whether the image is usable.
     */
    private File downloadUserIcon(String imageUrl) {
        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();

                File rootDir = new File(StoragePaths.getUserIconDir());
                // mkdir creates only one level, so the root directory is made before the icon
                // directory inside it.
                if (!new File(StoragePaths.getRootDir()).exists()) {
                    new File(StoragePaths.getRootDir()).mkdir();
                }

                if (!rootDir.exists()) {
                    rootDir.mkdir();
                }
                String userId = MainApplication.getCurrentUserId();
                // The file name uses at most the first six characters of the user id: "12345678"
                // gives userIcon123456.jpg and "42" gives userIcon42.jpg, so ids sharing a
                // six-character prefix share one file.
                String userLabel = userId.substring(0, userId.length() >= 6 ? 6 : userId.length());
                file = new File(rootDir, "/userIcon" + userLabel + ".jpg");
                // A false result only means the file already exists; that is logged, and the
                // FileOutputStream below truncates and rewrites it.
                if (!file.createNewFile()) {
                    System.out.println("用户图像文件已存在");
                }

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;

                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy succeeded; a failure while
            // closing is printed and the file is still returned.
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    protected void checkVersion() {
        // Sends the app's current versionName; onSuccess only logs a nonzero errCode, and the
        // version decision is made in onEntry.
        String url = ApiUrls.buildGetUrl("/app/system/get_current_version##1.0.2##",
                new String[]{"version"}, new String[]{MainApplication.versionName});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final BaseEntry response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (response.getErrCode() != 0) {
                    Log.e("version=", "" + response.getErrMsg());
                }
            }

            @Override
            public void onEntry(final BaseEntry baseEntry) {
                super.onEntry(baseEntry);
                // 版本号:version,强制升级:ForceUpdate=1强制升级：是否更新
                final VersionEntity versionEntity = JSON.parseObject(baseEntry.getData(), VersionEntity.class);

                // 有新版本且前后版本号不一致
                if (versionEntity == null || TextUtils.isEmpty(versionEntity.getVersion())
                        || MainApplication.versionName.equals(versionEntity.getVersion())) {
                    CacheUtils.saveNeedUpdate(activity, false);
                    return;
                }

                CacheUtils.saveNeedUpdate(activity, true);
                // 显示更新提示框
                showUpdateDialog(versionEntity);
            }
        });
    }

    /**
     * 更新提示对话框
     **/
    private void showUpdateDialog(final VersionEntity versionEntity) {

        // ForceUpdate is a boxed Integer; the null check comes first so the comparison with 1
        // never unboxes null, and any value other than 1 takes the optional path.
        if (versionEntity.getForceUpdate() != null && versionEntity.getForceUpdate() == 1) {
            AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
                    .setTitle("版本更新")
                    .setMessage(R.string.force_update)
                    .setOnKeyListener(keyListener)
                    .setCancelable(false)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            showDownloadProgress(versionEntity);
                        }

                    }).show();

            // Button colours are set after show(), because AlertDialog creates its buttons only
            // once it is shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.them_color));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.them_color));

        } else {
            // Time in milliseconds of the last "later" click, with -1 when none is stored. The
            // optional prompt appears when no time is stored, when the clock is behind that time,
            // or when at least 604,800,000 ms (seven days) have passed; for example, a click three
            // days ago gives 259,200,000 ms and no dialog.
            long updateTipsTime = (long) SharedPreferencesUtils.get(BaseActivity.this, "updateTipsTime", -1L);
            long currentTime = System.currentTimeMillis();
            long duringTime = -1;
            if (updateTipsTime > 0) {
                duringTime = currentTime - updateTipsTime;
            }

            // 是否已经有提示过更新，超过一周才提示一次
            if (updateTipsTime <= 0 || duringTime <= 0 || duringTime >= 7 * 24 * 60 * 60 * 1000) {
                AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
                        .setTitle("版本更新")
                        .setMessage("版本更新功能展示：\n\n" + versionEntity.getUpdateMsg())
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // The optional path passes the download to UpdateVersionService
                                // with the app name resource and the package url, instead of using
                                // the in-activity progress dialog.
                                Intent intent = new Intent(activity, UpdateVersionService.class);
                                intent.putExtra("titleId", R.string.app_name);
                                intent.putExtra("url", versionEntity.getUrl());
                                startService(intent);
                            }

                        })
                        .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // Only the "later" button records the time; choosing "update now"
                                // records nothing, so the next check prompts again if the app is
                                // still outdated.
                                SharedPreferencesUtils.put(activity, "updateTipsTime", System.currentTimeMillis());
                                dialog.dismiss();
                            }
                        })
                        .show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.them_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.them_color));
            }
        }
    }

    // 显示下载进度
    private void showDownloadProgress(VersionEntity versionEntity) {
        // The progress dialog cannot be cancelled, and progressBar is taken from its layout before
        // downloadApk starts, so the first MSG_PROGRESS always finds a bar to update.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置标题
        builder.setTitle(R.string.updating);
        View view = LayoutInflater.from(this).inflate(R.layout.view_softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setView(view);
        downloadProgressDialog = builder.create();
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.show();
        //下载apk
        downloadApk(versionEntity.getUrl());
    }

    public void downloadApk(String apkUrl) {
        // Uses a 50,000 ms response timeout and a 10,000 ms connect timeout.
        // BinaryHttpResponseHandler treats a response whose content type is not in SUPPORTED_TYPES
        // as a failure, so a server returning any other type ends in the network-error message.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(50000);    //超时时间(毫秒)
        client.setConnectTimeout(10000);    //超时时间(毫秒)

        String SUPPORTED_TYPES[] = new String[]{"application/octet-stream",
                "image/png",
                "image/jpeg",
                "application/vnd.android.package-archive"};
        Logger.d("====apkUrl: " + apkUrl);
        client.get(apkUrl, new BinaryHttpResponseHandler(SUPPORTED_TYPES) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    // The whole body arrives in binaryData and is written to one fixed file name,
                    // replacing any earlier download. MSG_INSTALL is sent only after the stream is
                    // closed, so the installer never sees a partly written file.
                    apkDir = new File(StoragePaths.getApkDir());
                    apkFile = new File(apkDir.getPath(), "shijimrb.apk");
                    if (!apkDir.exists()) {
                        apkDir.mkdirs();
                    }
                    if (!apkFile.exists()) {
                        apkFile.createNewFile();
                    }
                    OutputStream output = new FileOutputStream(apkFile);
                    try {
                        output.write(binaryData, 0, binaryData.length);
                    } finally {
                        output.close();
                    }
                    updateHandler.sendEmptyMessage(MSG_INSTALL);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                updateHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }

            // 更新进度
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Computes the percentage in double before truncating to int: 3,000,000 of
                // 12,000,000 bytes gives 0.25 × 100 = 25. Each callback posts one MSG_PROGRESS
                // message.
                downloadProgress = (int) (((double) bytesWritten / (double) totalSize) * 100);
                updateHandler.sendEmptyMessage(MSG_PROGRESS);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    //安装应用
    public void installApk() {
        if (apkFile.exists()) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath().toString())
                    , "application/vnd.android.package-archive");
            MainApplication.getAppContext().startActivity(intent2);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every branch below runs on that thread.
     */
    private Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // 更新进度
                    progressBar.setProgress(downloadProgress);
                    break;
                case MSG_INSTALL:
                    // The dialog exists only after showDownloadProgress, hence the null check
                    // before dismissing; installation starts after the dialog is gone.
                    if (downloadProgressDialog != null) {
                        downloadProgressDialog.dismiss();
                    }
                    // 下载完毕后，开启安装
                    installApk();
                    break;
                case MSG_NETWORK_ERROR:
                    if (downloadProgressDialog != null) {
                        downloadProgressDialog.dismiss();
                    }
                    CommonUtils.showToast("网络断开，请后候再试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Supplies the context used by checkVersion's callbacks and by the optional update dialog.
     */
    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
}
