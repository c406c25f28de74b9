/*
 * Plays the JS side of an Alipay payment by posting EventMessage 15 on EventBus. It then checks
 * the order request to the source's pay endpoint, the pay-status update, the toast and the last
 * PaySucceed event sent to JS. The PayTask stub answers not paid unless setNextPaymentPaidForTest
 * is called first, which gives the failed and paid cases. Each test gets a fresh server with
 * canned order data and a freshly set-up activity.
 */
package com.landatro.tiantanmrb.rn;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.alipay.AlipayConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyReactNativeActivityTest {

    private ApiServer server;
    private ActivityController<MyReactNativeActivity> screen;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // The consult order response carries consultBillId B1, which the status update is expected
        // to use as its requestOrderId instead of R1.
        server.putData("/consult/pay/alipay", "{\"requestOrderId\":\"R1\",\"consultBillId\":\"B1\",\"payOrderChannelId\":\"C1\",\"orderInfo\":\"order=R1\"}");
        // The duplicate order response has no consultBillId, and its status update is expected to
        // send R2 itself.
        server.putData("/duplicate/alipay", "{\"requestOrderId\":\"R2\",\"payOrderChannelId\":\"C2\",\"orderInfo\":\"order=R2\"}");
        screen = Robolectric.buildActivity(MyReactNativeActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
    }

    /** What JS asks for: an EventMessage of type 15 with the pay source and the order. */
    private static void requestAlipay(String paySource, String requestOrderId) {
        EventMessage event = new EventMessage(15);
        // The JSON is built by concatenation, so paySource and requestOrderId must not contain
        // quotes or backslashes.
        event.setData("{\"paySource\":\"" + paySource + "\",\"requestOrderId\":\"" + requestOrderId + "\"}");
        EventBus.getDefault().post(event);
    }

    /**
     * Reads the events the React context's device event emitter recorded and checks that the last
     * one has this name. It fails with an index error when none were sent and with a cast error
     * when the payload is not a WritableMap.
     */
    private static Map<String, Object> lastJsEvent(String name) {
        List<Map.Entry<String, Object>> events = JsToJavaModule.getReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEvents();
        Map.Entry<String, Object> last = events.get(events.size() - 1);
        assertEquals(name, last.getKey());
        return (WritableMap) last.getValue();
    }

    @Test
    public void unpaidConsultOrderIsReportedAsFailed() {
        requestAlipay("Consult", "R1");
        // Payment runs off the test thread; the status update is the last request of the flow, so
        // its arrival means the rest is done.
        TestApp.waitFor(() -> server.lastRequest("/consult/pay/updatepaystatus") != null);

        ApiServer.Request order = server.lastRequest("/consult/pay/alipay");
        assertEquals("POST", order.getMethod());
        assertEquals("1.0.0", order.getApiVersion());
        assertEquals(AlipayConfig.APP_ID, order.getParam("alipayAppid"));
        assertEquals("R1", order.getParam("requestOrderId"));
        ApiServer.Request status = server.lastRequest("/consult/pay/updatepaystatus");
        assertEquals("B1", status.getParam("requestOrderId"));
        assertEquals("C1", status.getParam("payOrderChannelId"));
        // payStatus "2" marks a failed payment; the paid case below expects "1".
        assertEquals("2", status.getParam("payStatus"));
        // receiveInfoApp carries PayTask's result map as JSON, so its resultStatus is the stub's
        // 6001.
        assertEquals(PayTask.STATUS_NOT_PAID, JSON.parseObject(status.getParam("receiveInfoApp")).getString("resultStatus"));
        assertEquals("付款失败", ShadowToast.getTextOfLatestToast());
        Map<String, Object> js = lastJsEvent("PaySucceed");
        assertEquals("2", js.get("result"));
        assertEquals("R1", js.get("requestOrderId"));
    }

    @Test
    public void paidDuplicateOrderIsReportedByItsOrderId() {
        // Only the next payV2 call answers 9000, because the stub clears the flag when it reads
        // it.
        PayTask.setNextPaymentPaidForTest();
        requestAlipay("Duplicate", "R2");
        // The Duplicate pay source is expected to use the /duplicate endpoints instead of
        // /consult/pay.
        TestApp.waitFor(() -> server.lastRequest("/duplicate/updatepaystatus") != null);

        ApiServer.Request status = server.lastRequest("/duplicate/updatepaystatus");
        assertEquals("R2", status.getParam("requestOrderId"));
        assertEquals("1", status.getParam("payStatus"));
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lastJsEvent("PaySucceed").get("result"));
    }
}
