/*
 * Lets the user add a family member by name. Tapping the Save text in the title bar checks the
 * trimmed name, then posts it to the add-patient endpoint under the current user id. On success it
 * shows a toast, posts a type-0 EventMessage on the default EventBus, returns RESULT_OK and
 * closes.
 */
package com.landatro.tiantanmrb.others.ui;

import android.os.Bundle;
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
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.Validator;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加成员
 */
public class AddMemberActivity extends BaseActivity implements OnClickListener {

    private TitleBarView titleBar;
    private EditText nameEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        nameEdit = (EditText) findViewById(R.id.et_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitleText("添加成员");
        titleBar.setRightText("保存");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // The left button and the right text both route to onClick, which tells them apart by view
        // id.
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These ids belong to the title bar's views, so the back button and the save text must
        // keep them for the switch to match.
        switch (view.getId()) {
            case R.id.title_tv_right:
                addMember();
                break;
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void addMember() {
        // Trimmed first, so a name made only of spaces counts as empty.
        String patientName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(patientName)) {
            CommonUtils.showToast("姓名不能为空");
            return;
        }
        // Reached only with a non-empty name; a false result stops here before any request is
        // sent.
        if (!Validator.isValidName(patientName)) {
            CommonUtils.showToast("姓名格式不正确");
            return;
        }
        String userId = MainApplication.getCurrentUserId();
        // Both values go into the URL as query parameters, and the form body sent is an empty
        // RequestParams.
        HttpHelper.postForm(
                ApiUrls.buildGetUrl(ApiUrls.ADD_PATIENT_PATH, new String[]{"userId", "patientName"}, new String[]{userId, patientName}),
                new RequestParams(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        CommonUtils.showToast("添加成功");
                        // 成员列表已变
                        EventMessage eventBusMessage = new EventMessage();
                        eventBusMessage.setType(0);
                        EventBus.getDefault().post(eventBusMessage);
                        // setResult is called before finish, so a caller that used
                        // startActivityForResult receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
