package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (a billing service, not available here). It answers unpaid, as a
 * user who cancelled the payment (resultStatus 6001), unless a test's own call to setNextAnswer
 * gives the answer of the next payment.
 */
public class PayTask {

    private static String nextAnswer = null;

    public static synchronized void setNextAnswer(String answer) {
        nextAnswer = answer;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and showLoading, unlike Alipay's PayTask, which pays that order showing
     * progress.
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String answer = nextAnswer;
            nextAnswer = null;
            return answer != null ? answer : "resultStatus={6001};memo={用户取消支付};result={}";
        }
    }
}
