/*
 * Handles push callbacks from the RongCloud SDK. A push whose object name is the custom tips type
 * has its tip text extracted and shown as the app's own notification. Any other push, or a tips
 * push with empty text, returns false. Taps on a notification are passed to PushNotificationUtils.
 */
package com.landatro.tiantanmrb.rcloud.broadcast;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongIMPushReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.e("融云推送","接收消息成功");


            if (pushNotificationMessage.getObjectName().equals("Mocire:TipsMsg")) {
                String content= pushNotificationMessage.getPushContent();
                String notifyMsg= PushNotificationUtils.getPushTipMessage(content);
                if(!TextUtils.isEmpty(notifyMsg)){
                    // When the sender name is empty, a fixed label is used as the title instead.
                    RongCloudHelper.showNotification(context,
                            TextUtils.isEmpty(pushNotificationMessage.getSenderName())?"医生":pushNotificationMessage.getSenderName(),notifyMsg, "distanceNotify");
                    // Returning true tells the SDK that this push was handled here.
                    return true;
                }

            }

        return false;
    }
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        PushNotificationUtils.onPushClicked(context);
        return true;
    }

}
