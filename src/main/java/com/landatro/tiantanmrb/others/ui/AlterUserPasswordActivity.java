/*
 * Changes the signed-in user's password. The right title button checks both fields, hashes the old
 * and new passwords with Md5Utils, and posts them with the user id as a JSON body to the
 * modify-password endpoint. On success it saves the new plain password in the local cache, hides
 * the keyboard and closes. The left button hides the keyboard and closes without sending anything.
 */
package com.landatro.tiantanmrb.others.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.landatro.tiantanmrb.util.Validator;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 修改密码
 */
public class AlterUserPasswordActivity extends BaseActivity implements OnClickListener {

    private TitleBarView titleBar;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_alter_password;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitleText("修改密码");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // Hides the soft keyboard tied to the new-password field before the screen closes.
                CommonUtils.hideKeyboard(newPasswordEdit);
                finish();
                break;
            case R.id.title_btn_right:
                submitPassword();
                break;
            default:
                break;
        }
    }

    private void submitPassword() {
        // Neither password is trimmed, so leading or trailing spaces become part of what is
        // hashed.
        String oldPassword = oldPasswordEdit.getText().toString();
        // Declared final so the success callback can save this exact value with CacheUtils.
        final String newPassword = newPasswordEdit.getText().toString();
        // The old password only has to be non-empty; whether it is correct is decided by the
        // server.
        if (TextUtils.isEmpty(oldPassword)) {
            CommonUtils.showToast("请输入原密码");
            return;
        }
        // Only the new password is checked by Validator; the toast describes the rule as 6 to 20
        // letters and digits.
        if (!Validator.isValidPassword(newPassword)) {
            CommonUtils.showToast("请输入6-20位英文、数字组成的密码");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", MainApplication.getCurrentUserId());
        // Both passwords are sent as MD5 digests, never as typed; only the local cache receives
        // the plain new password.
        jsonObject.put("oldPassword", Md5Utils.md5(oldPassword));
        jsonObject.put("newPassword", Md5Utils.md5(newPassword));
        // The JSON text is encoded with AppConstants.UTF8 and sent with the application/json MIME
        // type, so all data travels in the body.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);
        // buildGetUrl is given empty name and value arrays, so no query parameters are supplied.
        HttpHelper.postEntity(this, ApiUrls.buildGetUrl(ApiUrls.MODIFY_PASSWORD_PATH, new String[0], new String[0]), stringEntity,
                ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        CommonUtils.showToast("修改成功");
                        // 密码登录页校验本地保存的密码
                        CacheUtils.savePassword(newPassword);
                        CommonUtils.hideKeyboard(newPasswordEdit);
                        finish();
                    }
                });
    }
}
