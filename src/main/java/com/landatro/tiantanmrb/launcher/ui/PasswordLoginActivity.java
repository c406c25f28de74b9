/*
 * Quick re-login screen for an account already cached: it shows the cached account, masking mobile
 * numbers, and accepts the typed password when CacheUtils confirms it, then opens MainActivity. A
 * cache that still holds the SHA-256 hex digest or the password itself is also accepted, and the
 * password is then saved again through CacheUtils.savePassword. Switching account hands over to
 * LoginActivity, with this class name as the "from" extra. Back presses follow the same 3000 ms
 * double-press exit as LoginActivity.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Validator;

import java.security.MessageDigest;

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;

    private TextView accountNameView;

    private EditText passwordInput;

    private Button loginButton;

    private TextView resetPasswordView;

    private TextView switchAccountView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarTint();
        // showAccountName and bindListeners use the view fields, so initViews2 must have filled
        // them first.
        showAccountName();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_login;
    }

    @Override
    public void initViews2() {
        this.avatarView = (ImageView) findViewById(R.id.iv_userIcon);
        this.accountNameView = (TextView) findViewById(R.id.tv_loginName);
        this.passwordInput = (EditText) findViewById(R.id.password);
        this.loginButton = (Button) findViewById(R.id.login_btn);
        this.resetPasswordView = (TextView) findViewById(R.id.tv_resetPassword);
        this.switchAccountView = (TextView) findViewById(R.id.tv_switchAccount);
    }

    private void showAccountName() {
        String userAccount = CacheUtils.getAccount();
        if (!TextUtils.isEmpty(userAccount) && Validator.isValidMobile(userAccount)) {
            // Example: 12345678901 becomes 123****8901, built from the first three characters,
            // four asterisks, then everything from index 7.
            String phone = userAccount.substring(0, 3) + "****" + userAccount.substring(7);
            this.accountNameView.setText(phone);
        } else {
            // Empty accounts and accounts that fail the mobile check are shown unmasked.
            this.accountNameView.setText(userAccount);
        }
    }

    private void bindListeners() {
        this.loginButton.setOnClickListener(this);
        this.resetPasswordView.setOnClickListener(this);
        this.switchAccountView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switchAccount:
                Intent switchIntent = new Intent(this, LoginActivity.class);
                // LoginActivity matches this name and, after a successful login, sets
                // security_password and security_fingerprint to false; finish removes this screen.
                switchIntent.putExtra("from", getClass().getName());
                startActivity(switchIntent);
                finish();
                break;
            case R.id.login_btn:
                // Trimmed, so spaces around the input are ignored here, while LoginActivity caches
                // the password untrimmed.
                String password = this.passwordInput.getText().toString().trim();
                String pwd = CacheUtils.getPassword();
                // The digest is computed on every click, even when checkPassword alone would
                // match.
                String digest = digestPassword(password);
                boolean matched = CacheUtils.checkPassword(password);
                // An older cache holds the SHA-256 digest or the password itself; it is saved again salted.
                if (!matched && pwd != null && (digest.equals(pwd) || Validator.isValidPassword(pwd) && password.equals(pwd))) {
                    matched = true;
                    CacheUtils.savePassword(password);
                }
                if (matched) {
                    Intent i = new Intent(this, MainActivity.class);
                    // An empty Bundle is attached, unlike LoginActivity, which passes
                    // updateAttentions=1.
                    Bundle bundle = new Bundle();
                    i.putExtras(bundle);
                    startActivity(i);
                    finish(); // 如果登录成功则关闭Login界面
                } else {
                    CommonUtils.showToast("密码验证失败");
                }
                break;
            case R.id.tv_resetPassword:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }

    }

    /**
     * Hashes the UTF-8 bytes with SHA-256 and writes each of the 32 bytes as two lowercase hex
     * digits, giving 64 characters. b & 0xff turns a byte of -1 into 255, printed as "ff". Checked
     * exceptions are rethrown as IllegalStateException.
     */
    private static String digestPassword(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //双击退出
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Same rule as LoginActivity: a second press within 3000 ms of the previous one exits
            // the process.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                CommonUtils.showToast(getString(R.string.exit_once_more));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AnalyticsUtils.trackKillProcess(this);
                AnalyticsUtils.trackProfileSignOff();
                finish();   // 关闭此Activity, 使程序退到后台
                System.exit(0); // 关闭JVM
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
