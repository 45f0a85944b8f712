package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (the Alipay SDK is not on Maven Central).
 * Here there is no payment service: payV2 always answers unpaid (resultStatus 4000, not the
 * 9000 of a paid order). Only test code, in this package, may set another answer.
 */
public class PayTask {

    static final String UNPAID = "4000";

    /** Answer for tests only (same package); main code never sets it. */
    static String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Synchronous, like the real one: callers run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus != null ? testResultStatus : UNPAID;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "此环境不提供支付宝支付" : "");
        return result;
    }
}
