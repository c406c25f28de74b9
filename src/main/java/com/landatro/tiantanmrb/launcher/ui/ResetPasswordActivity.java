/*
 * Runs the reset-password screen: it requests an SMS code for a phone number, shows a countdown
 * before another request is allowed, and submits the new password. A text watcher on the phone
 * field and the responses to the send request set the codeSendable flag, which gates the get-code
 * tap. A successful send starts a 60-second Timer that updates the label on the UI thread. One
 * error code instead opens an image-captcha dialog, and a correct captcha resends the request with
 * valid set to true. Submitting validates the fields, MD5-hashes the code and the password, posts
 * them as JSON, and on the entry callback caches the login and returns to LoginActivity.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.enums.MsgType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.landatro.tiantanmrb.util.Validator;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.CaptchaManager;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置登录密码界面
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    //标题栏
    private TitleBarView titleBar;
    // 提交
    private Button submitButton;
    // 输入的手机号码
    private EditText phoneEdit;
    // 输入的验证码
    private EditText codeEdit;
    // 输入的密码
    private EditText newPasswordEdit;
    // 获取验证码
    private TextView getCodeView;
    // 发送验证码接口返回的数据
    private String resetToken;
    // 图片验证码对话框
    private AlertDialog verifyCodeDialog;
    // 到时计时器
    private ArrayList<Timer> timers = new ArrayList<>();
    // 是否可以发送验证码
    private boolean canResendCode = false;
    // 手机号是否输入正确
    private boolean codeSendable = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initViews2() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initTitleBar and setListeners because both dereference the view fields
        // assigned here.
        bindViews();
        initTitleBar();
        onPageHidden();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending TimerTask from posting label updates after the activity
        // is destroyed.
        for (Timer timer : timers) {
            timer.cancel();//取消计时器
        }
        timers.clear();
        super.onDestroy();
    }


    private void bindViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        submitButton = (Button) findViewById(R.id.bt_finished);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        newPasswordEdit = (EditText) findViewById(R.id.et_newPassword);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
    }

    private void onPageHidden() {
    }

    private void setListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length test fails fast; a 10-character entry sets the flag false without
                // calling the validator.
                if (s.length() == 11 && Validator.isValidMobile(s.toString())) {
                    codeSendable = true;
                } else {
                    codeSendable = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initTitleBar() {
        titleBar.setTitleText("重置密码");
        titleBar.setBtnLeft(R.mipmap.nav_back);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code://获取验证码
                String phone = phoneEdit.getText().toString() == null ? "" : phoneEdit.getText().toString();
                // The number is checked again here, independently of codeSendable, so both checks
                // must pass before a request is sent.
                if (!Validator.isValidMobile(phone)) {
                    CommonUtils.showToast("手机号码不正确");
                    break;
                }
                // An empty network type name is treated as no connection.
                String net = NetworkUtils.getNetworkTypeName(this);
                if (TextUtils.isEmpty(net)) {
                    CommonUtils.showCenterToastRes(R.string.tip_no_internet);
                    break;
                }
                // While a countdown runs, codeSendable is false and the tap does nothing, with no
                // toast.
                if (codeSendable) {
                    // false marks a plain request; the captcha dialog's confirm button sends true.
                    sendSmsCode(false);
                }
                break;
            case R.id.bt_finished://完成重置密码
                String resultPhone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                // The checks run in order: empty fields, mobile format, code length, password
                // rule, network. The first failure shows its toast and leaves the switch.
                if (TextUtils.isEmpty(resultPhone) || TextUtils.isEmpty(code)) {
                    CommonUtils.showToast("手机号或验证码不能为空");
                    break;
                }
                if (!Validator.isValidMobile(resultPhone)) {
                    CommonUtils.showToast("手机号码不正确");
                    break;
                }
                // The code must be exactly 4 characters after trimming, so "12345" is rejected
                // here.
                if (code.length() != 4) {
                    CommonUtils.showToast("验证码错误");
                    break;
                }
                if (!Validator.isValidPassword(newPassword)) {
                    CommonUtils.showToast("请输入6-20位英文、数字组成的密码");
                    break;
                }
                String net3 = NetworkUtils.getNetworkTypeName(this);
                if (TextUtils.isEmpty(net3)) {
                    CommonUtils.showCenterToastRes(R.string.tip_no_internet);
                    break;
                }
                // Only the MD5 of the typed code is sent, never the code itself.
                String md5Code = Md5Utils.md5(code);
                resetPassword(resultPhone, newPassword, md5Code);
                break;
            case R.id.title_btn_left://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 根据手机号发送短信验证码
     */
    private void sendSmsCode(boolean valid) {
        String type = MsgType.MSG_RESET_PASSWORD.getCode();
        String mobile = phoneEdit.getText().toString().trim();
        // Cleared before the request, so only a later countdown end or a response with code 11 or
        // 5 sets it true again.
        canResendCode = false;//不可以重新获取验证码
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/sendIdentifyCode##1.3.0##", new String[]{"type", "mobile", "isValid"}, new String[]{type, mobile, String.valueOf(valid)}),
                new JsonTokenResponseHandler("utf-8") {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // Only code 0 stores the returned data as resetToken and starts the
                        // countdown; the other codes are handled in onSuccess.
                        switch (baseEntry.getErrCode()) {
                            case 0:
                                resetToken = baseEntry.getData();
                                startCountdown();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        // Codes 11 and 5 both stop any countdown and re-enable sending, and differ
                        // only in the label text. Code 56 opens the captcha dialog and leaves both
                        // flags as they were.
                        int errCode = response.getErrCode();
                        if (errCode == 11) {
                            for (Timer timer : timers) {
                                timer.cancel();//取消计时器
                            }
                            timers.clear();
                            codeSendable = true;
                            canResendCode = true;
                            getCodeView.setText("获取");
                        } else if (errCode == 5) {
                            for (Timer timer : timers) {
                                timer.cancel();//取消计时器
                            }
                            timers.clear();
                            codeSendable = true;
                            canResendCode = true;
                            getCodeView.setText("重新获取");
                        } else if (errCode == 56) {
                            showVerifyCodeDialog();
                        }
                    }
                });
    }

    private void startCountdown() {
        // Old timers are cancelled first so two countdowns never write to the same label.
        for (Timer timer : timers) {
            timer.cancel();//取消计时器
        }
        timers.clear();
        codeSendable = false;//不可以重新获取验证码
        // A one-element array lets the anonymous TimerTask decrement a value captured from this
        // method.
        final int[] time = {60};
        getCodeView.setText("获取(" + time[0] + ")");
        final Timer timer = new Timer();
        // Ticks on the Timer's background thread every 1000 ms after a 1000 ms delay. From 60, the
        // first tick shows 59 and the sixtieth shows 0. The sixty-first tick shows "重新获取" and
        // stops, so the countdown lasts about 61 seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (time[0] > 0) {
                    time[0]--;
                    // Label changes are posted to the UI thread because Android views must not be
                    // touched from the Timer thread.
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
                            canResendCode = true;
                        }
                    });
                    // Written directly on the timer thread, while canResendCode is set inside the
                    // posted runnable.
                    codeSendable = true;
                    // The cancelled timer stays in timers until the next clear.
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        timers.add(timer);
    }

    /**
     * 重置登录密码
     *
     * @param mobile   手机号
     * @param password 新密码
     * @param md5Code  验证码的MD5值
     */
    private void resetPassword(final String mobile, final String password, String md5Code) {
        // The caller already hashed the code; here the new password is hashed the same way.
        String password_md5 = Md5Utils.md5(password);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("password", password_md5);
        jsonObject.put("code", md5Code);
        // The body is a JSON object with mobile, password and code keys, encoded with
        // AppConstants.UTF8.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);

        // The empty name and value arrays build the URL with no query parameters.
        HttpHelper.postEntity(ResetPasswordActivity.this, ApiUrls.buildGetUrl("/app/user/forget_mobile##1.2.9##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // The mobile and the password as typed, not its MD5 value, are cached, presumably
                // so the login screen can use them.
                CacheUtils.saveAccount(mobile);
                CacheUtils.savePassword(password);
                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                // Closes PasswordLoginActivity through the activity manager and then this screen,
                // leaving the new LoginActivity on top.
                AppActivityManager.getInstance().finishActivity(PasswordLoginActivity.class);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 弹出验证码对话框
     */
    private void showVerifyCodeDialog() {
        Bitmap bitmap = CaptchaManager.getInstance().getCaptchaBitmap();
        // The dialog is built once and reused on later calls. Because it is not cancelable, only
        // its own buttons dismiss it.
        if (verifyCodeDialog == null) {
            verifyCodeDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            verifyCodeDialog.setOwnerActivity(this);
        }
        verifyCodeDialog.setView(new EditText(this));
        // It is shown only while the owner activity exists and is not finishing.
        if (verifyCodeDialog != null && verifyCodeDialog.getOwnerActivity() != null
                && !verifyCodeDialog.getOwnerActivity().isFinishing()) {
            verifyCodeDialog.show();
        }
        // The content is replaced after show, so the view lookups below must come after this line.
        verifyCodeDialog.getWindow().setContentView(R.layout.dialog_native_verifycode);
        final ImageView iv_verifyCode = (ImageView) verifyCodeDialog.getWindow().findViewById(R.id.iv_verifyCode);
        final ImageView iv_refresh = (ImageView) verifyCodeDialog.getWindow().findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each refresh asks CaptchaManager for a new bitmap and displays it.
                Bitmap bitmap = CaptchaManager.getInstance().getCaptchaBitmap();
                iv_verifyCode.setImageBitmap(bitmap);
            }
        });
        final EditText et_verifyCode = (EditText) verifyCodeDialog.getWindow().findViewById(R.id.et_verifyCode);
        iv_verifyCode.setImageBitmap(bitmap);
        verifyCodeDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verifyCodeDialog != null && verifyCodeDialog.getOwnerActivity() != null
                        && !verifyCodeDialog.getOwnerActivity().isFinishing()) {
                    verifyCodeDialog.dismiss();
                }
            }
        });
        verifyCodeDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed input is compared ignoring case, so "ab3x" matches "AB3X". A match
                // resends with valid set to true and then dismisses the dialog.
                if (CaptchaManager.getInstance().getCaptchaText().equalsIgnoreCase(et_verifyCode.getText().toString().trim())) {
                    sendSmsCode(true);
                    if (verifyCodeDialog != null && verifyCodeDialog.getOwnerActivity() != null
                            && !verifyCodeDialog.getOwnerActivity().isFinishing()) {
                        verifyCodeDialog.dismiss();
                    }
                } else {
                    CommonUtils.showToast("验证码错误");
                    // Reuses the refresh listener to load a new captcha image after a wrong entry.
                    iv_refresh.performClick();
                }
            }
        });
    }
}
