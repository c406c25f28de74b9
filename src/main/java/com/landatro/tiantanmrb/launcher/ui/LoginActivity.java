/*
 * Shows the account-and-password login screen, checks the entered mobile number and password on
 * the device, and posts them as a JSON body along with device, location and push details. When the
 * response carries error code 0, it stores the returned user and opens MainActivity. onCreate
 * reads the "from" extra, wires click, touch and layout listeners, and registers a connectivity
 * receiver that onDestroy unregisters. A layout listener on the root scroll view treats a shrink
 * of more than a third of the screen height as the soft keyboard opening. It then scrolls the form
 * up by an amount based on the login button height captured in onWindowFocusChanged.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.broadcast.NetworkChangeBroadCast;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DensityUtil;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.landatro.tiantanmrb.util.Validator;
import com.zhuxing.frame.utils.KeyboardUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;
import com.zhuxing.frame.device.DeviceInfo;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_SMS = 2;
    private static final int MODE_FINGERPRINT = 3;

    /**
     * 快速注册
     */
    Button quickRegisterButton;

    /**
     * 忘记密码
     */
    TextView forgetPasswordView;

    /**
     * 用户名
     */
    EditText accountInput;

    /**
     * 密码
     */
    EditText passwordInput;

    /**
     * 登录按钮
     */
    Button loginButton;

    /**
     * 进度条
     */
    ProgressBar progressBar2 = null;
    /**
     * Holds the User parsed from the last response with error code 0; it stays null until then.
     */
    private User user;

    /**
     * 获取屏幕高度
     */
    private int screenHeight = 0;

    /**
     * 软件盘弹起后所占高度的临界值
     */
    private int keyboardThreshold = 0;

    private ScrollView rootScrollView;
    private File cacheFileA;
    private File cacheFileB;
    private int unusedCounter;
    /**
     * Login button height in pixels, refreshed on each window focus change; it stays 0 until the
     * first one, so an earlier keyboard scroll uses only the dpToPx(13) offset.
     */
    private int buttonHeight;
    /**
     * Class name from the "from" extra, or null when absent; after a successful login, a value
     * naming PasswordLoginActivity or FingerprintLoginActivity sets both security preferences to
     * false.
     */
    private String fromActivity;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private NetworkChangeBroadCast networkReceiver = new NetworkChangeBroadCast();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getStringExtra("from");
        // initListeners dereferences the view fields, so initViews2 must already have filled them
        // by this call.
        initListeners();// 初始化
        setActivity(this);// 设置当前类
        checkVersion();
        // The flag defaults to false when absent, so a first launch runs initDictionary.
        boolean dbSyncFlag = (boolean) SharedPreferencesUtils.get(this, AppConstants.DB_SYNC_FLAG_KEY, false);
        if (!dbSyncFlag) {
            initDictionary();
        }
        registerNetworkReceiver();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // Example: a 1920-pixel-high display gives a threshold of 640 pixels.
        keyboardThreshold = screenHeight / 3; //阈值设置为屏幕高度的1/3
    }


    @Override
    public void initViews2() {
        this.quickRegisterButton = (Button) findViewById(R.id.quick_register);
        this.forgetPasswordView = (TextView) findViewById(R.id.tv_forgetPassword);
        this.accountInput = (EditText) findViewById(R.id.user_name);
        this.passwordInput = (EditText) findViewById(R.id.password);
        this.loginButton = (Button) findViewById(R.id.login_btn);
        this.rootScrollView = (ScrollView) findViewById(R.id.sv_root);
    }

    /**
     * 初始化TextView
     */
    private void initListeners() {
        this.forgetPasswordView.setOnClickListener(this);
        this.quickRegisterButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        rootScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideSoftKeyboard(LoginActivity.this, rootScrollView);
                // Returning false leaves the touch to the scroll view, so hiding the keyboard does
                // not block scrolling.
                return false;
            }
        });
        rootScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                // Skips passes where either bottom is 0, such as the first layout, because no
                // height change can be measured from them.
                if (oldBottom == 0 || bottom == 0) {
                    return;
                }
                // Example with a 640 threshold: a bottom moving from 1800 to 1000 is an 800-pixel
                // drop, which counts as the keyboard opening.
                if (oldBottom - bottom > keyboardThreshold) {
                    /*如果高度减少超过阈值，则视作键盘弹出*/
                    int distance = DensityUtil.dpToPx(13.0F);
                    int delTa = distance + buttonHeight;
                    // Above API 19 the target is distance plus twice buttonHeight; at 19 and below
                    // it is distance plus three button heights. Example: a distance of 39 and
                    // buttonHeight 120 give 279, or 399 on the older releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rootScrollView.smoothScrollTo(0, delTa + buttonHeight);
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        rootScrollView.smoothScrollTo(0, delTa + buttonHeight);
                    } else {
                        rootScrollView.smoothScrollTo(0, delTa + buttonHeight * 2);
                    }
                } else if (bottom - oldBottom > keyboardThreshold) {
                /*如果大于阈值，则视作键盘收起*/

                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getHeight returns 0 before layout, so the height is read here, once the window has
        // focus.
        this.buttonHeight = loginButton.getHeight();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_forgetPassword:
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.quick_register:
                intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                String account = this.accountInput.getText().toString();
                String password = this.passwordInput.getText().toString();
                // Empty fields show one toast, and non-empty values failing the mobile or password
                // format check show another. Only input passing both checks reaches doLogin, which
                // reads the fields again.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    if (Validator.isValidMobile(account) && Validator.isValidPassword(password)) {
                        doLogin();
                    } else {
                        CommonUtils.showToast("手机号或密码错误");
                    }
                } else {
                    CommonUtils.showToast("账户信息不能为空");
                }
                break;
        }
    }

    private void doLogin() {

        String account = this.accountInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        // The request carries only the Md5Utils result for the password; the typed text itself is
        // kept for CacheUtils after success.
        String password_md5 = Md5Utils.md5(password);
        String version = MainApplication.versionName;
        String sysVersion = Build.VERSION.RELEASE;
        // The stored appToken, empty if none, is sent both as deviceCode and as deviceId.
        String deviceCode = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "appToken", "");
        String sLocation = (String) SharedPreferencesUtils.get(this, "GaoDe_Location", "");
        String province = "";
        String city = "";
        String longitude = "";
        String latitude = "";
        String deviceModel = DeviceInfo.getBrand() + DeviceInfo.getModel();
        String pushPlatType = StoragePaths.pushType;
        String pushDeviceToken = StoragePaths.pushToken;
        String deviceId =deviceCode;

        // When the stored location string is empty, province, city, longitude and latitude are
        // sent as empty strings.
        if (!TextUtils.isEmpty(sLocation)) {
            // getString yields null for a key missing from the stored object.
            JSONObject jsonObject = JSON.parseObject(sLocation);
            province = jsonObject.getString("province");
            city = jsonObject.getString("city");
            longitude = jsonObject.getString("longitude");
            latitude = jsonObject.getString("latitude");

        }

        // Brand and model are concatenated; only an empty result falls back to "Android".
        if (TextUtils.isEmpty(deviceModel)){
            deviceModel = "Android";
        }
        JSONObject obj = new JSONObject();
        obj.put("mobile", account);
        obj.put("password", password_md5);
        obj.put("version", version);
        obj.put("sysVersion", sysVersion);
        obj.put("deviceCode", deviceCode);
        obj.put("province", province);
        obj.put("city", city);
        obj.put("longitude", longitude);
        obj.put("latitude", latitude);
        obj.put("deviceModel", deviceModel);
        obj.put("pushPlatType", pushPlatType);
        obj.put("pushDeviceToken", pushDeviceToken);
        obj.put("deviceId", deviceId);

        // The body is encoded with AppConstants.UTF8 and posted with the application/json MIME
        // type.
        StringEntity params = new StringEntity(obj.toString(), AppConstants.UTF8);

        String content = obj.toString();

        // Callback roles: onStart disables the button and shows "登录...", onEntry handles the
        // decoded result, and onFinish makes the button clickable again with its normal label.
        HttpHelper.postEntity(this, ApiUrls.buildGetUrl("/app/user/login##1.3.2##", new String[0], new String[0]), params,
                ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // Code 0 is success: the data field is parsed into User and saved on the
                        // application, its ticket is stored under "ticket", and the "rongIMToken"
                        // preference is set to empty.
                        if (baseEntry.getErrCode() == 0) {
                            user = JSON.parseObject(baseEntry.getData(), User.class);
                            MainApplication.saveUser(user);
                            if (user != null) {
                                SharedPreferencesUtils.put(LoginActivity.this,"ticket",user.getTicket());
                            }
                            SharedPreferencesUtils.put(MainApplication.getAppContext(), "rongIMToken", "");
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);

                            Bundle bundle = new Bundle();
                            // MainActivity receives updateAttentions=1 in its extras.
                            bundle.putInt("updateAttentions", 1);
                            i.putExtras(bundle);
                            startActivity(i);
                            loginButton.setClickable(true);
                            // The account and the untrimmed typed password are cached;
                            // PasswordLoginActivity later reads them to show the masked account
                            // and check the password.
                            CacheUtils.saveAccount(account);
                            CacheUtils.savePassword(password);

                            if (PasswordLoginActivity.class.getName().equals(fromActivity)
                                    || FingerprintLoginActivity.class.getName().equals(fromActivity)) {
                                SharedPreferencesUtils.put(MainApplication.getAppContext(), "security_password", false);
                                SharedPreferencesUtils.put(MainApplication.getAppContext(), "security_fingerprint", false);
                            }

                            AnalyticsUtils.trackProfileSignIn(user.getUserId());

                            finish(); // 如果登录成功则关闭Login界面

                        } else if (baseEntry.getErrCode() == 10) {
                            loginButton.setClickable(true);
                            loginButton.setText("登录");
                        }
                    }

                    @Override
                    public void onStart() {
                        // called before request is started
                        loginButton.setClickable(false);
                        loginButton.setText("登录...");
                    }

                    @Override
                    public void onFinish() {
                        loginButton.setClickable(true);
                        loginButton.setText("登录");
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                        // Only the label is reset; the button stays unclickable until onFinish.
                        loginButton.setText("登录");
                    }
                });
    }

    //双击退出
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 3000 ms after the previous one only shows a hint and records the
            // time. Since the field starts at 0, the first press always takes this branch.
            // Example: presses at 10000 and 12500 ms exit the process; presses at 10000 and 13500
            // only show the hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                CommonUtils.showToast(getString(R.string.exit_once_more));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AnalyticsUtils.trackKillProcess(this);
                AnalyticsUtils.trackProfileSignOff();
                finish();   // 关闭此Activity, 使程序退到后台
                System.exit(0); // 关闭JVM
            }
            // Consuming the key stops the default back handling from closing the activity on the
            // first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络变化广播接收者
     */
    private void registerNetworkReceiver() {
        // This action string is ConnectivityManager.CONNECTIVITY_ACTION.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

}
