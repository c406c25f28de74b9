/*
 * Checks how HMSActivity routes a push deep link by the type query parameter. Known types start
 * MyReactNativeActivity and record the module name under "RNModuleEnter" in shared preferences. An
 * unknown type shows a toast and starts nothing. open() resolves the link through the package
 * manager, so the test also proves the manifest's intent filter matches the URI.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HMSActivityTest {

    private final Context app = MainApplication.getAppContext();

    /** The deep link as the push SDK hands it to the system, resolved through the manifest. */
    private HMSActivity open(String type) {
        // Only the type value varies, and scheme, host and path stay fixed so every call resolves
        // through the same filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tiantanmrb://com.landatro.tiantanmrb/route?type=" + type));
        // resolveActivity gives null when no filter matches, so a broken manifest fails here with
        // a NullPointerException instead of the activity being built anyway.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        link.setComponent(new ComponentName(target.packageName, target.name));
        return Robolectric.buildActivity(HMSActivity.class, link).setup().get();
    }

    @Test
    public void theTypeInTheUriOpensItsReactNativeModuleOrAsksForAnUpdate() {
        HMSActivity messages = open("5");
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        assertEquals("messageList", SharedPreferencesUtils.get(app, "RNModuleEnter", ""));
        assertTrue(messages.isFinishing());

        HMSActivity cards = open("7");
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bandCard", SharedPreferencesUtils.get(app, "RNModuleEnter", ""));

        // Type 9 stands for a value with no module mapping.
        HMSActivity unknown = open("9");
        assertEquals("请更新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
    }
}
