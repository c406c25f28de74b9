/*
 * Shows the saved account, masking the middle of a mobile number, and starts fingerprint
 * authentication while the screen is created. A successful scan opens MainActivity and closes this
 * screen. An authentication error shows a dialog that routes to password or account login
 * according to the stored security_password flag, and a null fingerprint manager leads to a
 * similar dialog. Both text links cancel the running scan before switching screens. One
 * CancellationSignal field is shared by the scan and the links, and a double back press within
 * three seconds ends the app process.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.FingerprintCryptoProvider;
import com.landatro.tiantanmrb.util.FingerprintUtil;
import com.landatro.tiantanmrb.util.Validator;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.AnalyticsUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

/**
 * Description: 指纹登录页面
 */

public class FingerprintLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivUserIcon;
    private TextView usePasswordText; //使用密码登录
    private TextView switchAccountText;  //切换其它账号
    private TextView loginNameText; //登录名
    private TextView tipText; //提示
    /**
     * Created with the activity; a signal stays cancelled once cancel() has run, which is why
     * startFingerprintAuth swaps in a fresh one before scanning.
     */
    private CancellationSignal mCancellationSignal = new CancellationSignal();
    /**
     * Time of the last back press that showed the toast, in ms. Starting at 0 puts the first press
     * outside the three-second window.
     */
    private long clickTime = 0;
    /**
     * Each dialog is built on first need and reused afterwards.
     */
    private AlertDialog tooManyFailuresDialog;
    private AlertDialog noFingerprintDialog;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        applyStatusBarTint();
        // showAccountAndAuth writes to loginNameText, so the views must already be bound when it runs.
        showAccountAndAuth();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fingerprint_login;
    }


    @Override
    public void initViews2() {
        ivUserIcon = (ImageView) findViewById(R.id.iv_userIcon);
        loginNameText = (TextView) findViewById(R.id.tv_loginName);
        tipText = (TextView) findViewById(R.id.tv_tip);
        usePasswordText = (TextView) findViewById(R.id.tv_usePassword);
        switchAccountText = (TextView) findViewById(R.id.tv_switchAccount);

    }

    private void showAccountAndAuth() {
        String userAccount = CacheUtils.getAccount();
        // 手机号中间四位隐藏显示
        if (!TextUtils.isEmpty(userAccount) && Validator.isValidMobile(userAccount)) {
            // Keeps characters 0 to 2 and everything from index 7 on, so 13812345678 becomes
            // 138****5678.
            userAccount = userAccount.substring(0, 3) + "****" + userAccount.substring(7);
            loginNameText.setText(userAccount);
        } else {
            // Empty or non-mobile accounts are shown as stored, with no masking.
            loginNameText.setText(userAccount);
        }
        // The scan starts here during onCreate, so the sensor listens as soon as the screen opens,
        // before the links have listeners.
        startFingerprintAuth();
    }


    private void bindListeners() {
        usePasswordText.setOnClickListener(this);
        switchAccountText.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Cancel first so the scan does not keep running after this screen is left by either link.
        mCancellationSignal.cancel();
        switch (v.getId()) {
            case R.id.tv_usePassword://使用密码登录
                startActivity(new Intent(this, PasswordLoginActivity.class));
                finish();
                break;

            case R.id.tv_switchAccount://切换其它账号
                Intent intent = new Intent(this, LoginActivity.class);
                // Tells LoginActivity which screen sent the user there.
                intent.putExtra("from", getClass().getName());
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * 初始化FingerprintManagerCompat，并启动验证
     */
    private void startFingerprintAuth() {
        // Below Android M no scan starts and no dialog appears, which leaves only the two links.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintUtil.getFingerprintManager(this);
            // A null manager leads straight to the no-fingerprint dialog instead of a scan.
            if (fingerprintManager != null) {

                try {
                    // Passing a cancelled signal would end the new scan at once, so it is replaced
                    // before authenticate is called.
                    if (mCancellationSignal.isCanceled()) {
                        mCancellationSignal = new CancellationSignal();
                    }
                    // Flags 0 and a null handler mean default options, with callbacks delivered on
                    // the main looper, which lets them update tipText directly.
                    fingerprintManager.authenticate(new FingerprintCryptoProvider().createCryptoObject(), 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, final CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            Log.i("onAuthenticationError", errString.toString());
                            // An error ends this scan, so after the red message the dialog is the
                            // only way forward besides the links.
                            tipText.setTextColor(getResources().getColor(R.color.textColor_err));
                            tipText.setText(errString.toString());
                            showTooManyFailuresDialog();
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            Log.i("onAuthenticationHelp", helpString.toString());
                            // Help messages arrive while the scan is still running, so they are
                            // shown in the light colour rather than the error colour.
                            tipText.setTextColor(getResources().getColor(R.color.textcolor_light));
                            tipText.setText(helpString.toString());
                        }

                        ;

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            Log.i("AuthenticationSucceeded", "验证通过");


                            // The empty Bundle adds no extras, so MainActivity receives no data
                            // from this screen.
                            Intent intent = new Intent(FingerprintLoginActivity.this, MainActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so pressing back
                            // in MainActivity does not return to the scan.
                            FingerprintLoginActivity.this.finish();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            Log.i("onAuthenticationFailed", "验证失败");

                            // A single mismatch keeps the scan running; only onAuthenticationError
                            // leads to the dialog.
                            tipText.setTextColor(getResources().getColor(R.color.textColor_err));
                            tipText.setText("验证失败，请重试");
                        }


                    }, null);
                } catch (Exception e) {
                    // Any exception, including one from creating the crypto object, is only
                    // logged, which leaves the screen with no scan and no dialog.
                    e.printStackTrace();
                }
            } else {

                showNoFingerprintDialog();
            }
        }
    }

    private void showTooManyFailuresDialog() {
        // Built once, so repeated errors reuse the same dialog instead of stacking new ones.
        if (tooManyFailuresDialog == null) {
            tooManyFailuresDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("验证失败次数过多，请使用密码登录").setPositiveButton(
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // security_password reads false when it was never stored, which sends
                            // the user to LoginActivity.
                            boolean isPassword = (boolean) SharedPreferencesUtils.get(FingerprintLoginActivity.this,
                                    "security_password", false);
                            if (isPassword) {
                                startActivity(new Intent(FingerprintLoginActivity.this, PasswordLoginActivity.class));
                            } else {
                                startActivity(new Intent(FingerprintLoginActivity.this, LoginActivity.class));
                            }
                            dialog.dismiss();
                            FingerprintLoginActivity.this.finish();
                        }
                    }).create();
            tooManyFailuresDialog.setOwnerActivity(this);
        }
        // Showing a dialog for a finishing activity would fail, so the owner set just above is
        // checked first.
        if (tooManyFailuresDialog != null && tooManyFailuresDialog.getOwnerActivity() != null &&
                !tooManyFailuresDialog.getOwnerActivity().isFinishing()) {
            tooManyFailuresDialog.show();
        }
    }

    private void showNoFingerprintDialog() {
        if (noFingerprintDialog == null) {
            noFingerprintDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("当前设备未设置指纹，请在手机系统中设置指纹后重试。").setPositiveButton(R.string.dialog_positive_txt, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    boolean isPassword = (boolean) SharedPreferencesUtils.get(FingerprintLoginActivity.this,
                            "security_password", false);
                    if (isPassword) {
                        startActivity(new Intent(FingerprintLoginActivity.this, PasswordLoginActivity.class));
                    } else {
                        Intent intent = new Intent(FingerprintLoginActivity.this, LoginActivity.class);
                        // Unlike the too-many-failures dialog, this path also passes the from
                        // extra to LoginActivity.
                        intent.putExtra("from", FingerprintLoginActivity.this.getClass().getName());
                        startActivity(intent);
                    }
                    FingerprintLoginActivity.this.finish();
                }
            }).create();
            // 设置对话框所属的activity，显示前检查其是否正在结束
            noFingerprintDialog.setOwnerActivity(this);
        }
        if (noFingerprintDialog != null && noFingerprintDialog.getOwnerActivity() != null &&
                !noFingerprintDialog.getOwnerActivity().isFinishing()) {
            noFingerprintDialog.show();
        }
    }

    /**
     * 三秒内连按两次返回键退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at time t sets clickTime to t; a second press at t+2500 ms falls
            // within 3000 and exits, while one at t+3500 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - clickTime > 3000) {
                CommonUtils.showToast(getString(R.string.exit_once_more));
                clickTime = System.currentTimeMillis();
            } else {
                // Both analytics calls run before finish and System.exit, since the process ends
                // immediately afterwards.
                AnalyticsUtils.trackKillProcess(this);
                AnalyticsUtils.trackProfileSignOff();
                finish();
                System.exit(0);
            }
            // Every back key-down is consumed here, so the default back handling never runs for
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
