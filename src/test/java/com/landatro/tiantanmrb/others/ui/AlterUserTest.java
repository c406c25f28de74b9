/*
 * Robolectric tests for changing the login name and the phone number against a local API server.
 * setUp saves a logged-in user, 10086, whose name and mobile each test expects to see replaced
 * after a successful save. Both screens reject bad input with a toast before sending anything. The
 * phone change needs an image captcha and an SMS code before its save, whose hashed fields and
 * token are checked in the request body.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.zhuxing.frame.utils.CaptchaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlterUserTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // The tests later read the saved user back to check that a successful change is stored
        // there too.
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"loginName\":\"zhangwei\",\"mobile\":\"13800138000\"}", User.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aLoginNameOfTheRightFormIsSaved() {
        Intent intent = new Intent(MainApplication.getAppContext(), AlterUsernameActivity.class).putExtra("username", "zhangwei");
        AlterUsernameActivity activity = Robolectric.buildActivity(AlterUsernameActivity.class, intent).setup().get();
        // Two characters are below the 3 to 12 length range, so only the length toast appears.
        type(activity, R.id.et_username, "zw");
        activity.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请输入3-12个字符的用户名", ShadowToast.getTextOfLatestToast());
        // A length in range with a space and "!" fails the format check instead.
        type(activity, R.id.et_username, "张 伟!");
        activity.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请输入正确用户名", ShadowToast.getTextOfLatestToast());
        // Neither rejected name reaches the server.
        assertEquals(null, server.lastRequest("/app/user/modify_login_name"));

        // Letters, an underscore and digits, eleven characters in all, pass both checks.
        type(activity, R.id.et_username, "zhang_wei88");
        activity.findViewById(R.id.title_btn_right).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertEquals("zhang_wei88", server.lastRequest("/app/user/modify_login_name").getParam("newLoginName"));
        // The new name returns to the caller with result code 4104 and the extra "new_username".
        assertEquals(4104, shadowOf(activity).getResultCode());
        assertEquals("zhang_wei88", shadowOf(activity).getResultIntent().getStringExtra("new_username"));
        assertEquals("zhang_wei88", MainApplication.getCurrentUser().getLoginName());
    }

    @Test
    public void aNewPhoneIsVerifiedThroughTheCaptchaAndTheSmsCode() {
        // The reply array holds a captcha demand, error code 56, followed by a success whose data
        // token is later sent as "content" in the modify request.
        server.put("/app/sendIdentifyCode", "[{\"errCode\":56,\"errMsg\":\"请输入图片验证码\"},{\"errCode\":0,\"errMsg\":\"\",\"data\":\"vt-20240315\"}]");
        Intent intent = new Intent(MainApplication.getAppContext(), AlterUserPhoneActivity.class).putExtra("phone", "13800138000");
        AlterUserPhoneActivity activity = Robolectric.buildActivity(AlterUserPhoneActivity.class, intent).setup().get();
        TextView getCode = (TextView) activity.findViewById(R.id.tv_get_code);
        type(activity, R.id.et_phone, "13800138000");
        getCode.performClick();
        // The number already on the account is refused before any request.
        assertEquals("当前用户手机号不能修改", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "2391234567");
        getCode.performClick();
        // A ten-digit number is rejected as invalid.
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone, "13912345678");
        getCode.performClick();
        // The first send is answered with the captcha demand, so the test waits for the captcha
        // dialog to show.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_verifyCode)).setText(CaptchaManager.getInstance().getCaptchaText());
        captcha.findViewById(R.id.btn_positive).performClick();
        // The countdown label at 59 shows that the SMS code was sent after the captcha passed.
        TestApp.waitFor(() -> getCode.getText().toString().equals("获取(59)"));
        ApiServer.Request sms = server.lastRequest("/app/sendIdentifyCode");
        assertEquals("13912345678", sms.getParam("mobile"));
        // The SMS request carries type "3" and isValid "true" along with the new number.
        assertEquals("3", sms.getParam("type"));
        assertEquals("true", sms.getParam("isValid"));

        type(activity, R.id.et_code, "4821");
        type(activity, R.id.et_password, "abc123");
        activity.findViewById(R.id.title_btn_right).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject body = (JSONObject) server.lastRequest("/app/user/modify_mobile").getJsonBody();
        assertEquals("13912345678", body.getString("newMobile"));
        // The SMS code and the password are both sent as MD5 hashes, not as typed.
        assertEquals(Md5Utils.md5("4821"), body.getString("code"));
        assertEquals(Md5Utils.md5("abc123"), body.getString("password"));
        assertEquals("vt-20240315", body.getString("content"));
        // Success finishes the screen with result code 8208 and stores the new number on the
        // current user.
        assertEquals(8208, shadowOf(activity).getResultCode());
        assertEquals("13912345678", MainApplication.getCurrentUser().getMobile());
    }
}
