/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which the registry does not serve. Paying is done by
 * Alipay; here a payment answers "6001" (the user cancelled) unless a test's own call (setResultStatus) gave
 * another result status for the next payment. Only the members that the app calls, and setResultStatus for the test.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        nextResultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Immediate, resultStatus only; Alipay's call blocks and adds memo.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus == null ? "6001" : nextResultStatus);
        nextResultStatus = null;
        return result;
    }
}
