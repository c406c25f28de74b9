/*
 * Robolectric creates MainApplication as the test application, so its startup has run before the
 * test begins. The one test checks the state startup leaves: package name, logger output before
 * and after initLogger with a base URL stored, and a 36-character app token that initAppToken
 * keeps. It also checks the channel and push type values, that Getui push is on, and which
 * RongCloud message, conversation and extension providers are registered.
 */
package com.landatro.tiantanmrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igexin.sdk.PushManager;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.rcloud.conversation.ConsultConversationProvider;
import com.landatro.tiantanmrb.rcloud.message.NotifyMessage;
import com.landatro.tiantanmrb.rcloud.message.NotifyMessageProvider;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.ReportMessageProvider;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessageProvider2;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessageProvider;
import com.landatro.tiantanmrb.rcloud.plugin.ConsultExtensionModule;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpLoggerTokenPushAndRongCloud() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        // packageName is a static field that startup fills in.
        assertEquals("com.landatro.tiantanmrb", MainApplication.packageName);
        Logger.d("probe");
        // Before initLogger is called here, a debug probe leaves nothing under the frame-DEBUG
        // tag.
        assertTrue(ShadowLog.getLogsForTag("frame-DEBUG").isEmpty());
        SharedPreferencesUtils.put(app, ServerConfig.SERVER_BASE_URL_KEY, "http://127.0.0.1:8080");
        // With a base URL stored, initLogger makes the same probe log exactly one line.
        app.initLogger();
        Logger.d("probe");
        assertEquals(1, ShadowLog.getLogsForTag("frame-DEBUG").size());

        String appToken = (String) SharedPreferencesUtils.get(app, "appToken", "");
        // The token already exists from startup, with 36 characters.
        assertEquals(36, appToken.length());
        app.initAppToken();
        // Calling initAppToken again keeps the stored token instead of replacing it.
        assertEquals(appToken, SharedPreferencesUtils.get(app, "appToken", ""));

        // These are the channel and push type startup chose on the Robolectric device.
        assertEquals("sys_else", MainApplication.channelName);
        assertEquals("2", StoragePaths.pushType);
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));

        RongIM im = RongIM.getInstance();
        // Each custom message class maps to its provider, and private conversations use
        // ConsultConversationProvider.
        assertTrue(im.getMessageTemplate(TipsMessage.class) instanceof TipsMessageProvider2);
        assertTrue(im.getMessageTemplate(VisitMessage.class) instanceof VisitMessageProvider);
        assertTrue(im.getMessageTemplate(ReportMessage.class) instanceof ReportMessageProvider);
        assertTrue(im.getMessageTemplate(NotifyMessage.class) instanceof NotifyMessageProvider);
        assertTrue(im.getConversationTemplate("private") instanceof ConsultConversationProvider);
        // ConsultExtensionModule must be the first extension module registered.
        assertTrue(RongExtensionManager.getInstance().getExtensionModules().get(0) instanceof ConsultExtensionModule);
    }
}
