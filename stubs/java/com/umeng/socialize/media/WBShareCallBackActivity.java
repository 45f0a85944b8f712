package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng social SDK's WBShareCallBackActivity (the SDK is not on Maven Central).
 * Here it is the screen Weibo returns share results to. No Weibo share is ever started here,
 * so there is no result to hand on: it closes at once.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
