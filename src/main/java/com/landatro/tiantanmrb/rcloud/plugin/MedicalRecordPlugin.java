/*
 * Plugin button for medical records in the chat input panel. A click reads the patient id from the
 * ConversationActivity's consult and stores a launch payload of sourceModule "3" and that pid in
 * shared preferences. It then opens the React Native activity; activity results are ignored.
 */
package com.landatro.tiantanmrb.rcloud.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 发送病历插件
 */

public class MedicalRecordPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.consult_send_medical);
    }

    @Override
    public String obtainTitle(Context context) {
        return "病历";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        extension.getTargetId();
        // The fragment must be hosted by ConversationActivity with a non-null consult, or the cast
        // or getPid throws.
        ConversationActivity activity = (ConversationActivity) currentFragment.getActivity();
        MyConsult consult = activity.getConsult();
        String pid = consult.getPid();
        // Finishes any existing MyReactNativeActivity before a new one is started.
        AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
        String sourceModule = "3";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sourceModule",sourceModule);
        jsonObject.put("pid",pid);
        // The entry key and the payload are written before launch, using the same keys as a report
        // message click; this payload holds only sourceModule and pid.
        SharedPreferencesUtils.putString(MainApplication.getAppContext(),"RNModuleEnter","Consult_MrScan");
        SharedPreferencesUtils.putString(MainApplication.getAppContext(),"consult_message_to_rn", jsonObject.toJSONString());
        Intent intent = new Intent(MainApplication.currentActivity, MyReactNativeActivity.class);
        MainApplication.currentActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
