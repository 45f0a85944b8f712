/*
 * Checks that one flag picks the page: isUserAgreement true shows the users_protocol title and the
 * user_agreement URL, false shows the privacy_policy title and the privacy_policy URL, and the
 * back button finishes the screen.
 */
package com.fenretix.spider.person;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    /**
     * setup() runs the full lifecycle, so the title and the first loadUrl are already done when
     * the page is returned.
     */
    private static UserAgreementActivity open(boolean isUserAgreement) {
        Intent intent = new Intent(BaseApplication.getApplication(), UserAgreementActivity.class)
                .putExtra("isUserAgreement", isUserAgreement);
        return Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void showsAgreementOrPrivacyPage() {
        UserAgreementActivity page = open(true);
        assertEquals(page.getString(R.string.users_protocol), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://h5.app.example:200/user_agreement",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        page = open(false);
        assertEquals(page.getString(R.string.privacy_policy), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://h5.app.example:200/privacy_policy",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The back row closes the screen in the same way after either page.
        page.findViewById(R.id.rl_left_back).performClick();
        assertTrue(page.isFinishing());
    }
}
