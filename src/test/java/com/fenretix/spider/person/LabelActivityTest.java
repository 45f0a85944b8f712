/*
 * Tests the tag picker and provides the helpers the other picker tests reuse. open starts
 * ApiServer and waits for preset chips, and chip reaches one row's checkbox. addSelf runs a full
 * AddSelfActivity round trip, and saved taps save and reads the returned string. The tests cover
 * how preset and custom tags are joined, the cut on a long custom entry, the ten-tag cap and the
 * IS_TABLE value echoed back.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenretix.spider.R;
import com.fenretix.spider.view.FluidLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import static com.fenretix.spider.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

    /** Opens the picker as the profile screen does and waits for the stand-in's preset tags. */
    static Activity open(Class<? extends Activity> type, Intent extras) throws Exception {
        // ApiServer is started before the activity is built so the screen's preset request can be
        // answered. The presets arrive later, which is why the chips are awaited below.
        ApiServer.start();
        Activity a = Robolectric.buildActivity(type, extras).setup().get();
        FluidLayout presets = (FluidLayout) a.findViewById(R.id.fluid_layout);
        await(() -> presets.getChildCount() > 0);
        return a;
    }

    static CheckBox chip(Activity a, int layout, int index) {
        // Each chip is a row view inside a FluidLayout whose CheckBox has id cb_text, and index
        // counts rows in layout order. fluid_layout holds the presets and fluid_add the custom
        // entries.
        return (CheckBox) ((FluidLayout) a.findViewById(layout)).getChildAt(index).findViewById(R.id.cb_text);
    }

    /** Adds a custom entry through AddSelfActivity, as typed there. */
    static void addSelf(Activity a, int type, String typed) {
        // The add icon only starts AddSelfActivity. The test rebuilds that activity from the
        // captured intent, so the asserted type must match the caller: 1 for tags, 2 for
        // specialties, 3 for hobbies.
        a.findViewById(R.id.iv_add_self_tags).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(type, add.getIntExtra("extra.add.type", 0));
        Activity self = Robolectric.buildActivity(AddSelfActivity.class, add).setup().get();
        ((EditText) self.findViewById(R.id.edt_content)).setText(typed);
        self.findViewById(R.id.rl_right_text).performClick();
        // Nothing links the two activities here, so the typed entry is handed back to the picker
        // as an activity result.
        shadowOf(a).receiveResult(add, shadowOf(self).getResultCode(), shadowOf(self).getResultIntent());
    }

    static String saved(Activity a, String key) {
        a.findViewById(R.id.rl_right_text).performClick();
        // 10011 is the result code each picker tested here returns on save. The profile screen
        // tests feed the same code back.
        assertEquals(10011, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra(key);
    }

    @Test
    public void presetAndCustomTagsReturnJoined() throws Exception {
        Activity a = open(LabelActivity.class, new Intent().putExtra("tags", "美食、自拍").putExtra("IS_TABLE", 1));
        assertEquals("美妆", chip(a, R.id.fluid_layout, 0).getText().toString());
        // Chip 3 is ticked from the passed tags, while 自拍, which matches no preset, appears as
        // custom entry 0.
        assertEquals(true, chip(a, R.id.fluid_layout, 3).isChecked());
        assertEquals("自拍", chip(a, R.id.fluid_add, 0).getText().toString());
        chip(a, R.id.fluid_layout, 0).performClick();
        addSelf(a, 1, "一二三四五六七八九十");
        // Trace: 美食 was ticked on open and 美妆 ticked next. Then come the customs 自拍 and the typed
        // text cut to its first eight characters. Ticked presets come in tick order, ahead of the
        // custom entries.
        assertEquals("美食、美妆、自拍、一二三四五六七八", saved(a, "TAG_STR"));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("IS_TABLE", 0));
    }

    @Test
    public void fansTagsStopAtTen() throws Exception {
        Activity a = open(LabelActivity.class, new Intent().putExtra("IS_TABLE", 2)
                .putExtra("tags", "学生、白领、宝妈、年轻女性、年轻男性、甲、乙、丙、丁、戊"));
        assertEquals("中年人群", chip(a, R.id.fluid_layout, 5).getText().toString());
        // Ten tags are already held, five presets plus 甲 to 戊, so ticking an eleventh preset is
        // refused and the box stays unticked.
        chip(a, R.id.fluid_layout, 5).performClick();
        assertFalse(chip(a, R.id.fluid_layout, 5).isChecked());
        assertEquals("最多选择10个标签", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that the add icon raises its own toast
        // rather than showing the chip's again.
        ShadowToast.reset();
        a.findViewById(R.id.iv_add_self_tags).performClick();
        assertEquals("最多选择10个标签", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Unticking custom 甲 frees a slot, so chip 5 can now be ticked. 中年人群 then sits after the
        // passed presets and ahead of the remaining customs.
        chip(a, R.id.fluid_add, 0).performClick();
        chip(a, R.id.fluid_layout, 5).performClick();
        assertEquals("学生、白领、宝妈、年轻女性、年轻男性、中年人群、乙、丙、丁、戊", saved(a, "TAG_STR"));
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("IS_TABLE", 0));
    }
}
