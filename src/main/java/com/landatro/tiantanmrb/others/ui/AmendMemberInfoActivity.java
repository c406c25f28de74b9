/*
 * Renames a family member whose record arrives as the Serializable "attention" extra. The name
 * field is prefilled with the cursor at the end, and "保存" validates the trimmed name. The name is
 * posted with the user id and the member's pid. On success it reads pid and patientName back from
 * the response data and may update the app-wide current name. It then broadcasts EventBus type 2
 * and returns both values with RESULT_OK.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Validator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AmendMemberInfoActivity extends BaseActivity implements OnClickListener{

	private TitleBarView titleBar;
	private EditText nameEdit;
	private Attention attention;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras and the "attention" entry must be present, since setupTitleAndName reads the
		// member's name and saveMemberName reads the member's pid.
		attention = (Attention) getIntent().getExtras().getSerializable(
				"attention");

		setupTitleAndName();
		bindListeners();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_amend_memberinfo;
	}

	@Override
	public void initViews2(){
		// Both views must be bound here before setupTitleAndName and bindListeners use them.
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		nameEdit = (EditText) findViewById(R.id.et_name);
	}

	private void setupTitleAndName() {
		titleBar.setTitleText("修改成员信息");
		titleBar.setRightText("保存");
		titleBar.setBtnLeft(R.mipmap.nav_back);

		String memberName = attention.getName();
		nameEdit.setText(memberName);
		// Puts the cursor after the last character of the prefilled name.
		nameEdit.setSelection(memberName.length());
	}

	private void bindListeners() {
		titleBar.getBtnLeft().setOnClickListener(this);
		titleBar.getRightText().setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_tv_right:
			saveMemberName();
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}

	}
	private void saveMemberName() {
		String patientName = nameEdit.getText().toString().trim();
		String userId = MainApplication.getCurrentUserId();
		String pid = attention.getPid();

		// The name is trimmed, so input of only spaces counts as empty and is rejected before the
		// format check.
		if (TextUtils.isEmpty(patientName)) {
			CommonUtils.showToast("姓名不能为空");
			return;
		}
		if (!Validator.isValidName(patientName)) {
			CommonUtils.showToast("姓名格式不正确");
			return;
		}
		HttpHelper.postForm(
				ApiUrls.buildGetUrl("/app/patient/update##1.2.0##", new String[]{"userId", "pid", "patientName"}, new String[]{userId, pid, patientName}), new com.loopj.android.http.RequestParams(),
				new JsonTokenResponseHandler(AppConstants.UTF8){
					@Override
					public void onEntry(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						try {
							// pid and patientName come from the server's response rather than
							// local input. If the data cannot be parsed as JSON, nothing is
							// broadcast and the screen stays open.
							JSONObject jsonObject = new JSONObject(data);
							String pid = (String) jsonObject.get("pid");
							String patientName = (String) jsonObject.get("patientName");

							// Only a member with showFlag 1 also updates the name held by
							// MainApplication.
							if (attention.getShowFlag() == 1)
								MainApplication.setCurrentName(patientName);

							EventMessage eventBusMessage=new EventMessage();
							eventBusMessage.setType(2);
							EventBus.getDefault().post(eventBusMessage);

							Intent intent = new Intent();
							intent.putExtra("pid", pid);
							intent.putExtra("patientName", patientName);

							setResult(RESULT_OK, intent);
							finish();
						} catch (JSONException e) {

						}
					}
				});
	}
}
