/*
 * Tests ShareAppActivity's buttons for recommending the app. With neither WeChat nor QQ installed,
 * each button only shows a toast. After fake packages are installed, the WeChat buttons start an
 * activity in the WeChat package carrying a SendMessageToWX request, and the QQ button no longer
 * shows a toast. install() registers packages with Robolectric's package manager so that the SDKs'
 * install checks can see them.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app; WeChat's carries the signature that the real SDK checks before it sends. */
    private void install(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // QQ is installed with a null signature, so only the WeChat package gets one.
        if (signature != null) {
            info.signatures = new Signature[]{new Signature(signature)};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private SendMessageToWX.Req sentToWeChat() {
        // The request is rebuilt from the started intent's extras, so the scene, title and URL
        // that were sent can be checked.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void theAppIsRecommendedToWeChatFriendsOrMomentsAndToQq() {
        // The share URL must be stored before the activity starts; it is expected back as the
        // webpage URL.
        SharedPreferencesUtils.put(app, AppConstants.KEY_APP_SHARE_URL, "https://app.server.example/download");
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        activity.findViewById(R.id.tv_appShareWeChat).performClick();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_appShareQQ).performClick();
        assertEquals("未检测到QQ", ShadowToast.getTextOfLatestToast());

        // The signature is read by reflection from the SDK's own class, so the fake install
        // matches the value the SDK compares against.
        install("com.tencent.mm", ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"));
        activity.findViewById(R.id.tv_appShareWeChat).performClick();
        SendMessageToWX.Req friend = sentToWeChat();
        // The friends button targets the chat scene, and the moments button below targets the
        // timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(app.getString(R.string.shareAppTitle), friend.message.title);
        assertEquals("https://app.server.example/download", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        activity.findViewById(R.id.tv_appShareCircle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);

        install("com.tencent.mobileqq", null);
        // The reset makes the count below cover only the QQ click.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_appShareQQ).performClick();
        // No toast means the QQ share went ahead instead of reporting QQ as missing.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
