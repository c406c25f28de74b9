/*
 * Runs the phone-number sign-up screen, where the user enters a mobile number, an SMS code and a
 * password and must agree to the service terms. Tapping the get-code view asks the server to send
 * an SMS code. A success stores the returned token in identifyToken and starts a 60-second
 * countdown on a Timer. A reply of 56 opens an image-captcha dialog, which sends the request again
 * with isValid=true. The register button checks the inputs and then doRegister posts a JSON body
 * with MD5-hashed password and code, the stored token, and device and location data; on success it
 * caches the account and user and opens MainActivity. The codeSendable flag and the timers list
 * are shared by the watcher, the click handler, the countdown and both network callbacks, and
 * every path that stops the countdown cancels all timers and clears the list.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.landatro.tiantanmrb.util.Validator;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.enums.MsgType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.zhuxing.frame.utils.CaptchaManager;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;
import com.zhuxing.frame.device.DeviceInfo;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Describe：手机号注册页面类
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBar;
    private EditText phoneEdit, passwordEdit;
    private Button registButton;
    private EditText verifyCodeEdit;//短信验证码输入框
    private TextView getCodeView;//获取验证码
    private CheckBox agreeCheckBox;//是否同意

    private TextView serverItemsView; // 服务条款

    /**
     * mobile and verifyCode are re-read on every click. identifyToken is set only by a successful
     * SMS request and is sent as "content" when registering, so it is still null if the user
     * registers before any send has succeeded. The password field is filled in doRegister and
     * cached on success.
     */
    private String mobile, password, identifyToken, verifyCode;
    /**
     * Gates the SMS request: the phone watcher sets it, startCountdown clears it, and it is set
     * again when the countdown ends or on the failure paths.
     */
    private boolean codeSendable = false;
    /**
     * startCountdown cancels everything before adding its timer, so at most one countdown timer
     * from this class is live at a time.
     */
    private ArrayList<Timer> timers = new ArrayList<>();
    private User user;
    /**
     * Set to false when an SMS request starts and to true when the countdown ends or the server
     * answers 5 or 11.
     */
    private boolean resendEnabled = false;//重新获取是否可用

    @Override
    protected int getLayoutId() {
        return R.layout.acitvity_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first. bindViews must come before the other two calls, because
        // they dereference the view fields it fills.
        super.onCreate(savedInstanceState);
        bindViews();
        setupTitleAndDefaults();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // The countdown task posts to getCodeView through runOnUiThread, so its timers are
        // cancelled here to stop ticks after the screen is gone.
        for (Timer timer : timers) {
            timer.cancel();
        }
        timers.clear();
        super.onDestroy();
    }

    @Override
    public void initViews2() {

    }

    /**
     * 初始化界面控件
     */
    private void bindViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        phoneEdit = (EditText) findViewById(R.id.phone_no);
        passwordEdit = (EditText) findViewById(R.id.password);
        registButton = (Button) findViewById(R.id.regist_btn);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verification);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_isagree);
        serverItemsView = (TextView) findViewById(R.id.tv_server_items);
    }

    private void setupTitleAndDefaults() {
        titleBar.setTitleText(R.string.quick_register);//设置显示内容
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // The agreement box starts ticked, so registration passes its last check unless the user
        // unticks it.
        agreeCheckBox.setChecked(true);//默认同意《服务条款》
        registButton.setClickable(true);
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        registButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        serverItemsView.setOnClickListener(this);//服务条款点击事件
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both a length of exactly 11 and the validator must pass; a 10-digit entry
                // therefore makes codeSendable false whatever the validator would say.
                if (s.length() == 11 && Validator.isValidMobile(s.toString())) {
                    codeSendable = true;
                } else {
                    codeSendable = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // All three inputs are read on every click, including the back button. This keeps the
        // mobile field current for doRegister and for the success handler that caches it.
        verifyCode = verifyCodeEdit.getText().toString();
        mobile = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        switch (v.getId()) {
            case R.id.title_btn_left:// 返回
                finish();
                break;
            case R.id.regist_btn: // 注册
                // Checks run in order and the first failure shows its toast and returns. For
                // example, the password "abc12" passes the empty and mobile checks but fails the
                // 6–20 length check, so the length toast appears and the format check never runs.
                if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
                    CommonUtils.showToast("注册信息不全，请完善");
                    return;
                }
                if (!Validator.isValidMobile(phoneEdit.getText().toString())) {
                    CommonUtils.showToast("手机号码不正确");
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    CommonUtils.showToast("请输入6-20位英文、数字组成的密码");
                    return;
                }
                if (!Validator.isValidPassword(password)) {
                    CommonUtils.showToast("密码格式错误");
                    return;
                }
                if (!agreeCheckBox.isChecked()) {
                    CommonUtils.showToast("请阅读并同意《服务协议》");
                    return;
                }
                doRegister();
                break;
            case R.id.tv_get_code://获取验证码
                // The request needs a valid number, a network type and codeSendable. While a
                // countdown runs, codeSendable is false, so taps do nothing and show no message.
                if (!Validator.isValidMobile(phoneEdit.getText().toString())) {
                    CommonUtils.showToast("手机号码不正确");
                    return;
                }
                // An empty network type name is taken to mean there is no connection.
                if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(RegistActivity.this))) {//无网络
                    CommonUtils.showCenterToastRes(R.string.tip_no_internet);
                    return;
                }
                if (codeSendable) {
                    sendSmsCode(false);
                }
                break;
            case R.id.tv_server_items://服务条款点击事件
                // The terms URL comes from SharedPreferences and defaults to an empty string. It
                // is passed to HtmlActivity together with urlType 2.
                String url = (String) SharedPreferencesUtils.get(RegistActivity.this, AppConstants.SERVER_ITEMS_URL_KEY, "");
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("urlType", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Description 注册提交操作
     */
    private void doRegister() {
        // The field is filled here so that the success callback can cache the password as typed,
        // while only its MD5 is sent.
        password = passwordEdit.getText().toString();

        String password_md5 = Md5Utils.md5(password);
        String version = MainApplication.versionName;
        String sysVersion = android.os.Build.VERSION.RELEASE;
        // The stored "appToken" preference is sent both as deviceCode and as deviceId.
        String deviceCode = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "appToken", "");
        String sLocation = (String) SharedPreferencesUtils.get(RegistActivity.this, "GaoDe_Location", "");
        String province = "";
        String city = "";
        String longitude = "";
        String latitude = "";
        String msgCode = verifyCodeEdit.getText().toString().trim();
        String msgCode_md5 = Md5Utils.md5(msgCode);
        String deviceModel = DeviceInfo.getBrand() + DeviceInfo.getModel();
        String deviceId = deviceCode;
        String pushPlatType = StoragePaths.pushType;
        String pushDeviceToken = StoragePaths.pushToken;

        // Location values are parsed only when a stored location exists; otherwise province, city,
        // longitude and latitude stay empty strings.
        if (!TextUtils.isEmpty(sLocation)) {
            JSONObject jsonObject = JSON.parseObject(sLocation);
            province = jsonObject.getString("province");
            city = jsonObject.getString("city");
            longitude = jsonObject.getString("longitude");
            latitude = jsonObject.getString("latitude");
        }

        // Falls back to "Android" only when the brand and model joined together give an empty
        // string.
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = "Android";
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("password", password_md5);
        jsonObject.put("version", version);
        jsonObject.put("sysVersion", sysVersion);
        jsonObject.put("deviceCode", deviceCode);
        jsonObject.put("province", province);
        jsonObject.put("city", city);
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        jsonObject.put("code", msgCode_md5);
        jsonObject.put("content", identifyToken);
        jsonObject.put("deviceModel", deviceModel);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("pushPlatType", pushPlatType);
        jsonObject.put("pushDeviceToken", pushDeviceToken);

        // The JSON text is encoded with the app's UTF-8 constant and posted with the JSON MIME
        // type.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);

        // buildGetUrl receives empty key and value arrays, so only the path marker goes into the
        // URL and all fields travel in the body.
        HttpHelper.postEntity(
                this,
                ApiUrls.buildGetUrl("/app/user/register##1.3.2##", new String[]{}, new String[]{}),
                stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler() {
                    @Override
                    public void onEntry(BaseEntry errorResponse) {
                        // Only error code 0 is handled here; any other code does nothing in this
                        // method.
                        switch (errorResponse.getErrCode()) {
                            case 0:// 注册成功
                                // The countdown is stopped before the screen finishes, so no tick
                                // touches a finished activity.
                                for (Timer timer : timers) {
                                    timer.cancel();
                                }
                                timers.clear();
                                // 保存账号和密码到本地
                                CacheUtils.saveAccount(mobile);
                                CacheUtils.savePassword(password);

                                String data = errorResponse.getData();
                                // The response data is parsed into a User and saved even when
                                // parsing yields null. The ticket is written to SharedPreferences
                                // only for a non-null user.
                                user = JSON.parseObject(data, User.class);
                                MainApplication.saveUser(user);
                                //将Ticket保存到SP中
                                if (user != null) {
                                    SharedPreferencesUtils.put(RegistActivity.this, "ticket", user.getTicket());
                                }
                                // Clears the stored attention list for the newly registered
                                // account by saving null.
                                CacheUtils.saveAttentionList(MainApplication.getAppContext(), null);
                                // 跳转到主页面
                                Intent intent = new Intent(RegistActivity.this, MainActivity.class);
                                Bundle bundle = new Bundle();
                                // MainActivity receives isFromRegist=true so it can tell that it
                                // was opened after sign-up.
                                bundle.putBoolean("isFromRegist", true);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseEntry errorResponse) {
                        super.onSuccess(statusCode, headers, responseString, errorResponse);
                        // onStart disabled the button to block double submits, so it is re-enabled
                        // after any HTTP success, whatever the error code.
                        registButton.setClickable(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        registButton.setClickable(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseEntry errorResponse) {
                        // After a failure the button is re-enabled, the countdown stops, and the
                        // label changes to "重新获取" with codeSendable set, so the user can request a
                        // new code at once.
                        super.onFailure(statusCode, headers, throwable, responseString, errorResponse);
                        registButton.setClickable(true);
                        for (Timer timer : timers) {
                            timer.cancel();
                        }
                        timers.clear();
                        codeSendable = true;
                        getCodeView.setText("重新获取");
                    }
                });
    }

    /**
     * Description 获取验证码
     *
     * @param isValid 是否已通过图片验证码校验
     */
    private void sendSmsCode(boolean isValid) {
        // The local mobile is trimmed and hides the field; the field keeps the untrimmed
        // click-time value.
        String type = MsgType.Msg_regist.getCode();
        String mobile = phoneEdit.getText().toString().trim();
        resendEnabled = false;
        // isValid goes as the text "true" or "false"; true is sent only after the captcha dialog
        // has been passed.
        HttpHelper.getWithLog(
                ApiUrls.buildGetUrl("/app/sendIdentifyCode##1.3.0##",
                        new String[]{"type",
                                "mobile", "isValid"}, new String[]{type,
                                mobile, String.valueOf(isValid)}),
                new JsonTokenResponseHandler("utf-8") {

                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        switch (baseEntry.getErrCode()) {
                            case 0:
                                // The returned data is kept as the token that doRegister later
                                // sends as "content".
                                identifyToken = baseEntry.getData();


                                // 开始倒计时
                                startCountdown();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                               Header[] headers, String rawJsonResponse, BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        // Codes 11 and 5 both stop the countdown and allow another request, and
                        // they differ only in the label shown. Code 56 opens the captcha dialog.
                        // Success, code 0, is handled in onEntry.
                        int errorCode = response.getErrCode();
                        if (errorCode == 11) {
                            for (Timer timer : timers) {
                                timer.cancel();
                            }
                            timers.clear();
                            codeSendable = true;
                            resendEnabled = true;
                            getCodeView.setText("获取");
                            return;
                        }
                        if (errorCode == 5) {
                            for (Timer timer : timers) {
                                timer.cancel();
                            }
                            timers.clear();
                            codeSendable = true;
                            resendEnabled = true;
                            getCodeView.setText("重新获取");
                        } else if (response.getErrCode() == 56) {// 需要图片验证码
                            showVerifyCodeDialog();
                        }
                    }
                });
    }

    /**
     * Description 开启60秒后获取验证码倒计时
     */
    private void startCountdown() {
        // Cancelling first means a second successful send restarts the count at 60 instead of
        // running two timers on the same label.
        for (Timer timer : timers) {
            timer.cancel();
        }
        timers.clear();
        codeSendable = false;
        // A one-element array lets the anonymous TimerTask decrement the count. TimerTask runs on
        // a background thread, so label changes are posted with runOnUiThread.
        final int time[] = new int[]{60};
        getCodeView.setText("获取(" + time[0] + ")");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Trace: the first tick comes 1000 ms after scheduling and shows 59. The 60th tick
                // shows 0, and the 61st tick, about 61 s in, shows "重新获取", sets codeSendable and
                // cancels the timer.
                if (time[0] > 0) {
                    time[0]--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeView.setText("获取(" + time[0] + ")");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeView.setText("重新获取");
                            resendEnabled = true;

                        }
                    });
                    codeSendable = true;
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        // Registered so that onDestroy, the failure callbacks and the next startCountdown can
        // cancel it.
        timers.add(timer);
    }

    /**
     * Built once and reused on later captcha requests; each call sets up its content and listeners
     * again.
     */
    private AlertDialog verifyDialog;//验证码弹窗

    /**
     * Description 显示图片验证码弹窗
     */
    private void showVerifyCodeDialog() {
        // The captcha image is taken before the dialog is built; the text it is checked against
        // comes from the same CaptchaManager instance.
        final Bitmap bitmap = CaptchaManager.getInstance().getCaptchaBitmap();

        if (null == verifyDialog) {
            // Not cancelable, so only the two buttons can close it.
            verifyDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            verifyDialog.setOwnerActivity(this);
        }

        verifyDialog.setView(new EditText(this));
        // Shown only while its owner activity is not finishing, since showing a window for a
        // finishing activity can fail.
        if (null != verifyDialog && null != verifyDialog.getOwnerActivity() && !verifyDialog.getOwnerActivity().isFinishing()) {
            verifyDialog.show();
        }

        // The custom layout is installed on the dialog window here, and the views below are looked
        // up from it, so these lookups depend on this call.
        verifyDialog.getWindow().setContentView(R.layout.dialog_native_verifycode);
        final ImageView iv_verifyCode = (ImageView) verifyDialog.getWindow().findViewById(R.id.iv_verifyCode);
        final ImageView iv_refresh = (ImageView) verifyDialog.getWindow().findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshing fetches a new bitmap from CaptchaManager, so the expected text also
                // comes from the image now on screen.
                Bitmap refreshBitmap = CaptchaManager.getInstance().getCaptchaBitmap();
                iv_verifyCode.setImageBitmap(refreshBitmap);
            }
        });
        final EditText et_verifyCode = (EditText) verifyDialog.getWindow().findViewById(R.id.et_verifyCode);
        iv_verifyCode.setImageBitmap(bitmap);
        verifyDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyDialog != null && verifyDialog.getOwnerActivity() != null && !verifyDialog.getOwnerActivity().isFinishing()) {
                    verifyDialog.dismiss();
                }
            }
        });
        verifyDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is compared with the captcha text after trimming and ignoring case, so
                // "ab3x" matches "AB3X". A match sends the SMS request again with isValid=true and
                // closes the dialog. A mismatch shows a toast and clicks refresh, so a new image
                // replaces the one that was failed.
                if (CaptchaManager.getInstance().getCaptchaText().equalsIgnoreCase(et_verifyCode.getText().toString().trim())) {
                    sendSmsCode(true);
                    if (verifyDialog != null && verifyDialog.getOwnerActivity() != null && !verifyDialog.getOwnerActivity().isFinishing()) {
                        verifyDialog.dismiss();
                    }
                } else {
                    CommonUtils.showToast("验证码错误");
                    iv_refresh.performClick();
                }
            }
        });
    }
}
