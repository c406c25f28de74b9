/*
 * Routes an incoming deep-link URI to a React Native screen chosen by its "type" query parameter,
 * then closes itself. Each route stores a module name in shared preferences under "RNModuleEnter"
 * and starts MyReactNativeActivity.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

/**
 * 透传数据（RN控制页面跳转）
 */
public class HMSActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //接收跳转参数(Uri - request data).
        Uri uri = getIntent().getData();
        // With no URI, nothing is routed and the activity stays open on its layout.
        if (null != uri) {
            String host = uri.getHost();
            String scheme = uri.getScheme();
            String type = uri.getQueryParameter("type");

            Logger.d("页面路由参数获取: host=" + host + " scheme=" + scheme + " type=" + type);
            int code = -1;
            // A missing type becomes "", because switching on a null String throws. "0" and "5"
            // open the message list and "7" opens bank cards. Anything else shows an
            // update-the-app toast; every routed case then finishes.
            switch (type != null ? type : "") {
                case "5":
                    code = 1;
                    break;
                case "0":
                    code = 0;
                    break;
                case "7":
                    code = 2;
                    break;
            }
            switch (code) {
                case 0:
                case 1:
                    //默认为　０:消息中心
                    openMessageList();
                    finish();
                    break;
                case 2:
                    //银行卡绑定
                    openBankCards();
                    finish();
                    break;
                default:
                  CommonUtils.showToast("请更新版本");
                  finish();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hms;
    }

    @Override
    public void initViews2() {

    }

    private void openMessageList() {
        // The key is written before startActivity, so it is already stored when the new activity
        // starts.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "messageList");
        // 消息中心
        Intent intent = new Intent(this, MyReactNativeActivity.class);
        startActivity(intent);
    }

    /**
     * Both entries start the same activity with no extras. Only the saved module name differs.
     */
    private void openBankCards() {
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "bandCard");
        //银行卡管理入口
        Intent intent = new Intent(this, MyReactNativeActivity.class);
        startActivity(intent);
    }
}
