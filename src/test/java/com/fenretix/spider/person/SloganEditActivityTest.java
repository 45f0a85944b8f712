/*
 * Tests the two modes of the slogan editor. In key mode (SLOGAN_KEY true) the editor prefills
 * slogan_info and hands the text back as an activity result. In save mode, opened through the
 * personal page's PushToIntroduction bridge call, it checks for empty input, saves to the server,
 * shows a toast, sends ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS and finishes. The fromBridge and listen
 * helpers come from PerfectInfoThreeActivityTest.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.KolInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.fenretix.spider.MainLooper.await;
import static com.fenretix.spider.person.PerfectInfoThreeActivityTest.fromBridge;
import static com.fenretix.spider.person.PerfectInfoThreeActivityTest.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SloganEditActivityTest {

    @Test
    public void keyModeReturnsText() {
        Activity a = Robolectric.buildActivity(SloganEditActivity.class,
                new Intent().putExtra("SLOGAN_KEY", true).putExtra("slogan_info", "旧的介绍")).setup().get();
        EditText slogan = (EditText) a.findViewById(R.id.ed_slogan);
        assertEquals("旧的介绍", slogan.getText().toString());
        // 33 characters are entered (three runs of ten plus three more); the result below keeps
        // the first 30.
        slogan.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
        a.findViewById(R.id.rl_right_text).performClick();
        // Key mode answers with result code 10011 and the text under "introduction".
        assertEquals(10011, shadowOf(a).getResultCode());
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十",
                shadowOf(a).getResultIntent().getStringExtra("introduction"));
    }

    @Test
    public void saveModeSavesWithProfileAndBroadcasts() throws Exception {
        TestUsers.login("13800070011", false, true);
        List<String> edits = listen("ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS");
        Activity a = Robolectric.buildActivity(SloganEditActivity.class, fromBridge("PushToIntroduction")).setup().get();
        EditText slogan = (EditText) a.findViewById(R.id.ed_slogan);
        // With the field left empty, the save shows the enter-introduction toast and keeps the
        // screen open.
        a.findViewById(R.id.rl_right_text).performClick();
        assertEquals("请输入个人介绍", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        slogan.setText("爱生活爱分享");
        a.findViewById(R.id.rl_right_text).performClick();
        // The save is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        await(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, edits.size());
        // A second fromBridge call returns an intent carrying the profile as it now stands, so the
        // saved introduction is read together with the other profile fields.
        KolInfoBean.ItemsBean saved = (KolInfoBean.ItemsBean) fromBridge("PushToIntroduction").getSerializableExtra("extra.kol.info");
        assertEquals("爱生活爱分享 小蜘蛛 互联网 美妆", saved.introduction + " " + saved.nick_name + " " + saved.good_at + " " + saved.tags);
        // Babies come back as an empty list, not null, since isEmpty() is called on it.
        assertTrue(saved.babies.isEmpty());
    }
}
