package com.pingplusplus.android;

/**
 * Stand-in for Ping++'s Pingpp (the Ping++ SDK is not on Maven Central).
 * Here only the request code of its payment screen is used, to recognise that screen's result.
 * No payment screen exists here, so no result ever carries it and nothing is ever paid. The value
 * is one no other request code in the app uses.
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 9901;

    private Pingpp() {
    }
}
