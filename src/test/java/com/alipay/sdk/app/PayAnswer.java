package com.alipay.sdk.app;

/**
 * Test side only: the answer the PayTask stand-in gives (null: its own unpaid answer).
 */
public final class PayAnswer {

    private PayAnswer() {
    }

    public static void set(String resultStatus) {
        PayTask.testResultStatus = resultStatus;
    }
}
