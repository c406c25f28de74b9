/*
 * Lets the user change their bound mobile number in two steps: request an SMS code for the new
 * number, then submit the number with the code and password. The old number arrives as the "phone"
 * extra, and a code is only requested for a different, valid number. A successful code request
 * stores a server token in verifyToken and starts a 60-second Timer countdown on the get-code
 * button. submitNewPhone later sends that token, so until a code request succeeds the token is
 * null. The flags canSendCode and canResend and the timers list are shared by the click handler,
 * the HTTP callbacks, the countdown and onDestroy.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.enums.MsgType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Md5Utils;
import com.landatro.tiantanmrb.util.Validator;
import com.zhuxing.frame.utils.CaptchaManager;
import com.zhuxing.frame.utils.KeyboardUtils;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手机号
 * 
 */
public class AlterUserPhoneActivity extends BaseActivity implements OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView getCodeButton;
	private EditText passwordEdit;

	private ImageButton leftButton;
	private ImageButton rightButton;
	private TitleBarView titleBar;

	/**
	 * Gate for requesting a code. It is true once an old number is passed in, then tracks whether
	 * the typed number is 11 characters and valid. It goes false during a countdown and true again
	 * when the countdown ends or a request fails.
	 */
	private boolean canSendCode = false;
	/**
	 * startCountdown cancels and clears this list before adding its new Timer, so it holds at most
	 * one countdown. Every other reset path also cancels and clears all entries.
	 */
	private ArrayList<Timer> timers = new ArrayList<>();
	private AlertDialog captchaDialog;
	private boolean canResend = false;

	/**
	 * Read from the launching intent; the get-code handler refuses to send a code when the typed
	 * number equals it.
	 */
	private String oldPhone;
	/**
	 * Set from the data of a code request that returns errCode 0, and sent as "content" with the
	 * change request.
	 */
	private String verifyToken;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_personal_alter_phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		setupTitleAndPhone();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown so its TimerTask no longer posts label updates after the
		// activity is gone.
		for(Timer timer : timers){
			timer.cancel();
		}
		timers.clear();
		super.onDestroy();
	}

	@Override
	public void initViews2(){

	}

	/**
	 * Must run first in onCreate, because setupTitleAndPhone and initListeners both use the views
	 * stored here.
	 */
	private void bindViews() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		leftButton = titleBar.getBtnLeft();
		rightButton = titleBar.getBtnRight();

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		getCodeButton = (TextView) findViewById(R.id.tv_get_code);
		passwordEdit = (EditText)findViewById(R.id.et_password);

	}

	private void setupTitleAndPhone() {

		titleBar.setTitleText("修改手机号");
		titleBar.setBtnLeft(R.mipmap.nav_back);
		titleBar.setBtnRight(R.mipmap.finish);

		oldPhone = getIntent().getStringExtra("phone");
		// With a non-empty old number, sending starts enabled even before the field is edited.
		if(!TextUtils.isEmpty(oldPhone)){
			canSendCode = true;
		}

	}

	private void initListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on every edit, so deleting a digit from a valid 11-character number
				// disables sending until it is valid again.
				if (s.length()==11&& Validator.isValidMobile(s.toString())) {
					canSendCode = true;
				} else {
					canSendCode = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_get_code:
				// Gives a 20 ms vibration on every tap, before any of the checks below can reject
				// it.
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(20);
				// Checks run in order: same as the old number, empty, invalid, then no network.
				// The first one that fails shows its toast and stops.
				if(oldPhone.equals(phoneEdit.getText().toString())){
					CommonUtils.showToast("当前用户手机号不能修改");
					break;
				}
				if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					CommonUtils.showToast("手机号不能为空");
					break;
				}
				if (!Validator.isValidMobile(phoneEdit.getText().toString())) {
					CommonUtils.showToast("手机号码不正确");
					break;
				}
				// An empty network type name is treated as no connection.
				if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(this))) {
					CommonUtils.showCenterToastRes(R.string.tip_no_internet);
					break;
				}
				// While a countdown runs, canSendCode is false, so extra taps pass the checks but
				// send nothing.
				if (canSendCode) {
					sendSmsCode(false);
				}
				break;
			case R.id.title_btn_left:
				// 隐藏软件盘
				KeyboardUtils.hideSoftKeyboard(this,phoneEdit);
				finish();
				break;
			case R.id.title_btn_right:
				String code = codeEdit.getText().toString();
				// The SMS code must be exactly 4 characters; for example, "123" or "12345" is
				// rejected before any request.
				if (TextUtils.isEmpty(code)) {
					CommonUtils.showToast("请输入验证码");
					break;
				} else if(code.length() != 4){
					CommonUtils.showToast("请输入正确验证码");
					break;
				}
				Md5Utils.md5(code);

				submitNewPhone();
				break;
			default:
				break;
		}

	}

	/**修改手机号
	 *
	 */
	private void submitNewPhone(){
		// Without a current user id, nothing is sent and no message is shown.
		String userId = MainApplication.getCurrentUserId();
		String password = passwordEdit.getText().toString();
		if(!TextUtils.isEmpty(userId)){

			// The password is required and must pass Validator.isValidPassword; otherwise only the
			// toast appears.
			if(!TextUtils.isEmpty(password) && Validator.isValidPassword(password)){

				// The password and the trimmed SMS code are both sent as MD5 hashes, never as
				// plain text.
				String password_md5 = Md5Utils.md5(password);
				String msgCode = codeEdit.getText().toString().trim();
				String msgCode_md5= Md5Utils.md5(msgCode);

				final String newMobile = phoneEdit.getText().toString();


				// JSON body of the change request: user id, new number, the two hashes and the
				// token from the code request.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId",userId);
				jsonObject.put("newMobile",newMobile);
				jsonObject.put("password",password_md5);
				jsonObject.put("code",msgCode_md5);
				jsonObject.put("content",verifyToken);

				StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);
				// Sent as a JSON string entity with the application/json MIME type, not as form
				// parameters.
				HttpHelper.postEntity(AlterUserPhoneActivity.this, ApiUrls.buildGetUrl("/app/user/modify_mobile##1.2.9##", new String[0], new String[0]),stringEntity, ContentType.APPLICATION_JSON.getMimeType(),new JsonTokenResponseHandler(){

					// On success, the cached user gets the new number and the countdown is
					// stopped. The number is returned to the caller under "new_user_phone" with
					// result code 8208.
					@Override
					public void onEntry(BaseEntry baseEntry) {

						CommonUtils.showToast("修改成功");
						User currentUser = MainApplication.getCurrentUser();
						if(currentUser != null) {
							currentUser.setMobile(newMobile);
						}
						for(Timer timer : timers){
							timer.cancel();
						}
						timers.clear();
						CommonUtils.hideKeyboard(codeEdit);

						Intent intent = new Intent();
						intent.putExtra("new_user_phone",newMobile);

						setResult(8208,intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
						// After the base handler runs, the countdown is stopped and sending is
						// re-enabled, so the user can request a fresh code.
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

						for(Timer timer : timers){
							timer.cancel();
						}

						timers.clear();
						canSendCode = true;
					}

					@Override
					public void onFinish(){
						super.onFinish();
					}
				});

			}else{
				CommonUtils.showToast("请输入6-20位英文、数字组成的密码");
			}

		}

	}

	/**验证码
	 * @param valid 图片验证码是否已通过
	 */
	private void sendSmsCode(boolean valid) {
		// The message type tells the code endpoint which purpose the SMS is for.
		String type = MsgType.MSG_AMEND_PHONE.getCode();
		String mobile = phoneEdit.getText().toString().trim();

		canResend = false;
		// The type, mobile and isValid values go in the query string and the form body is empty.
		// valid is false from the button and true only after the captcha dialog accepts the input.
		HttpHelper.postForm(ApiUrls.buildGetUrl("/app/sendIdentifyCode##1.3.0##", new String[]{"type", "mobile", "isValid"}, new String[]{type, mobile, String.valueOf(valid)})
				, new com.loopj.android.http.RequestParams(), new JsonTokenResponseHandler("utf-8"){
					@Override
					public void onEntry(BaseEntry baseEntry) {
						// Only errCode 0 is handled here: the returned data becomes verifyToken
						// and the countdown starts.
						switch (baseEntry.getErrCode()){
							case 0:
								AlterUserPhoneActivity.this.verifyToken = baseEntry.getData();
								startCountdown();
								break;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
						super.onSuccess(statusCode, headers, rawJsonResponse, response);
						// Handles the non-zero errCodes that onEntry leaves alone. Codes 11 and 5
						// both stop the countdown and re-enable sending, differing only in the
						// button label. Code 56 opens the captcha dialog.
						int errCode = response.getErrCode();
						if (errCode == 11){
							for(Timer timer : timers){
								timer.cancel();
							}

							timers.clear();
							canSendCode = true;
							canResend = true;
							getCodeButton.setText("获取");
						}else if (errCode == 5){
							for(Timer timer : timers){
								timer.cancel();
							}

							timers.clear();
							canSendCode = true;
							canResend = true;
							getCodeButton.setText("重新获取");
						} else if (errCode == 56) {
							showCaptchaDialog();
						}
					}
				});
	}

	/**短信验证码启动倒计时
	 *
	 */
	private void startCountdown(){

		// Cancels any earlier countdown so that two timers never both write to the button label.
		for(Timer timer : timers){
			timer.cancel();
		}

		timers.clear();
		canSendCode = false;
		// A one-element array lets the anonymous TimerTask decrement a value captured from this
		// final local.
		final int[] time = {60};
		getCodeButton.setText("获取" + "(" + time[0] + ")");
		final Timer timer = new Timer();
		// The first tick comes after 1 s and then one tick each second. The label counts 60, 59 …
		// 0 by the 60th tick, and the 61st tick, at about 61 s, shows "重新获取" and cancels the
		// timer.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (time[0] > 0) {
					time[0]--;
					// TimerTask runs on the Timer's own thread, so button text is changed through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCodeButton.setText("获取" + "(" + time[0] + ")");
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCodeButton.setText("重新获取");
							canResend = true;
						}
					});
					canSendCode = true;
					timer.cancel();
				}

			}

		}, 1000, 1000);
		timers.add(timer);
	}
	/**验证码图片
	 *
	 */
	@SuppressWarnings("deprecation")
	private void showCaptchaDialog() {
		// Fetches the captcha image before the dialog is built so it can be shown once the custom
		// layout is in place.
		Bitmap bitmap = CaptchaManager.getInstance().getCaptchaBitmap();
		// The dialog is created once, cannot be cancelled by back or outside touch, and is reused
		// on later captcha requests.
		if (captchaDialog == null) {
			captchaDialog = new Builder(this).setCancelable(false).create();
			captchaDialog.setOwnerActivity(this);
		}
		captchaDialog.setView(new EditText(this));
		// It is shown only while the owning activity is not finishing. Its window content is then
		// replaced with the custom captcha layout, whose views are looked up below.
		if (captchaDialog != null && captchaDialog.getOwnerActivity() != null && !captchaDialog.getOwnerActivity().isFinishing()) captchaDialog.show();
		captchaDialog.getWindow().setContentView(R.layout.dialog_native_verifycode);
		final ImageView iv_verifyCode = (ImageView) captchaDialog.getWindow().findViewById(R.id.iv_verifyCode);
		final ImageView iv_refresh = (ImageView) captchaDialog.getWindow().findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh icon asks CaptchaManager for a bitmap again and puts it in the image
				// view.
				Bitmap refreshBitmap = CaptchaManager.getInstance().getCaptchaBitmap();
				iv_verifyCode.setImageBitmap(refreshBitmap);
			}
		});
		final EditText et_verifyCode = (EditText) captchaDialog.getWindow().findViewById(R.id.et_verifyCode);
		iv_verifyCode.setImageBitmap(bitmap);
		captchaDialog.getWindow().findViewById(R.id.btn_negative).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (captchaDialog != null && captchaDialog.getOwnerActivity() != null && !captchaDialog.getOwnerActivity().isFinishing())
					captchaDialog.dismiss();
			}
		});
		captchaDialog.getWindow().findViewById(R.id.btn_positive).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed input is compared with the captcha text ignoring case. A match
				// re-requests the SMS code with valid set to true and closes the dialog; a
				// mismatch shows a toast and refreshes the image.
				if (CaptchaManager.getInstance().getCaptchaText().equalsIgnoreCase(et_verifyCode.getText().toString().trim())) {
					sendSmsCode(true);
					if (captchaDialog != null && captchaDialog.getOwnerActivity() != null && !captchaDialog.getOwnerActivity().isFinishing())
						captchaDialog.dismiss();
				} else {
					CommonUtils.showToast("验证码错误");
					iv_refresh.performClick();
				}
			}
		});

	}
}
