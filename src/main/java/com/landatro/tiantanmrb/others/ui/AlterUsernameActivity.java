/*
 * Lets the user edit their login name, prefilled from the "username" extra. A text watcher tracks
 * whether the field differs from that original. The finish button closes the screen when nothing
 * changed; otherwise it checks the name and posts userId and newLoginName as query parameters. On
 * success it updates the cached user, broadcasts an EventBus message and returns the new name to
 * the caller.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Validator;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改用户名
 * 
 */
public class AlterUsernameActivity extends BaseActivity implements OnClickListener {
	private EditText usernameEdit;

	private ImageButton leftButton;
	private ImageButton rightButton;
	private TitleBarView titleBar;

	/**
	 * Kept current by afterTextChanged. Because the watcher is added after the field is prefilled,
	 * it starts false, and typing back the original name makes it false again.
	 */
	private boolean usernameChanged;
	private String newUsername;
	private String oldUsername;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_personal_alter_username;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindViews();
		setupTitleAndUsername();
		initListeners();
	}

	@Override
	public void initViews2(){

	}

	private void bindViews() {
		usernameEdit = (EditText) findViewById(R.id.et_username);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		leftButton = titleBar.getBtnLeft();
		rightButton = titleBar.getBtnRight();
	}

	private void setupTitleAndUsername() {
		oldUsername = getIntent().getStringExtra("username");
		// The prefill runs before initListeners attaches the watcher, so it does not mark the name
		// as changed.
		usernameEdit.setText(oldUsername);

		titleBar.setTitleText("用户名");
		titleBar.setBtnLeft(R.mipmap.nav_back);
		titleBar.setBtnRight(R.mipmap.finish);
	}

	private void initListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				newUsername = s.toString();
				usernameChanged = !oldUsername.equals(newUsername);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			CommonUtils.hideKeyboard(usernameEdit);
			finish();
			break;
		case R.id.title_btn_right:
			// An unchanged name closes the screen without any request. An emptied field is
			// rejected before submitUsername runs.
			if (usernameChanged) {
				if (TextUtils.isEmpty(newUsername)) {
					CommonUtils.showToast("用户名不能为空");
					break;
				}
				submitUsername();
			} else {
				CommonUtils.hideKeyboard(usernameEdit);
				finish();
			}
			break;
		default:
			break;
		}

	}
	private void submitUsername(){
		// Accepts 3 to 20 characters inclusive: "ab" is rejected and a 20-character name passes to
		// the Validator check.
		if(newUsername.length()<3||newUsername.length()>20){
			CommonUtils.showToast("请输入3-12个字符的用户名");
			return;
		}
		if (!Validator.isValidUsername(newUsername)){
			CommonUtils.showToast("请输入正确用户名");
			return;
		}

		String userId = MainApplication.getCurrentUserId();
		// Without a current user id, no request is made and no message is shown.
		if(!TextUtils.isEmpty(userId)){
			HttpHelper.postForm(ApiUrls.buildGetUrl("/app/user/modify_login_name", new String[]{"userId", "newLoginName"}, new String[]{userId, newUsername}), new com.loopj.android.http.RequestParams(),
					 new JsonTokenResponseHandler("utf-8"){
						@Override
						public void onEntry(BaseEntry baseEntry) {
							User currentUser = MainApplication.getCurrentUser();
							if(currentUser != null) {
								currentUser.setLoginName(newUsername);
							}
							// Type 3 tells EventBus subscribers that the login name changed. The
							// result code 4104 and the "new_username" extra carry the name back to
							// the caller.
							EventMessage eventBusMessage=new EventMessage(3);
							EventBus.getDefault().post(eventBusMessage);

							Intent intent = new Intent();
							intent.putExtra("new_username",newUsername);
							setResult(4104,intent);
							CommonUtils.hideKeyboard(usernameEdit);
							finish();
						}
					});

		}
	}


}
