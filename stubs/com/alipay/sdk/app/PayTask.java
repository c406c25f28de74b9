// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (served by no registry this project
// reaches). Alipay is a billing service that can't be had here, so payV2 answers that the order was
// not paid (resultStatus "6001", not Alipay's success status "9000"), unless a test has set the
// next answer to paid with setNextPaymentPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {

    public static final String STATUS_PAID = "9000";
    public static final String STATUS_NOT_PAID = "6001";

    private static final AtomicBoolean nextPaymentPaid = new AtomicBoolean(false);

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: makes the next payV2 call (and only that one) answer paid. Nothing in the app
     * calls this.
     */
    public static void setNextPaymentPaidForTest() {
        nextPaymentPaid.set(true);
    }

    /** Pays the order; the result holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (nextPaymentPaid.getAndSet(false)) {
            result.put("resultStatus", STATUS_PAID);
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", STATUS_NOT_PAID);
            result.put("result", "");
            result.put("memo", "No payment service is reachable; the order was not paid.");
        }
        return result;
    }
}
