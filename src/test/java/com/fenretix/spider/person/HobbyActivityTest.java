/*
 * Drives the hobby and specialty pickers through the LabelActivityTest helpers. Each test opens a
 * picker with a passed value and waits for the preset chips, then toggles presets and custom
 * entries and reads back the joined string returned on save. The industry list screen is checked
 * only for its title and its back button.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenretix.spider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenretix.spider.person.LabelActivityTest.addSelf;
import static com.fenretix.spider.person.LabelActivityTest.chip;
import static com.fenretix.spider.person.LabelActivityTest.open;
import static com.fenretix.spider.person.LabelActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hobby and specialty pickers and the industry list screen. */
@RunWith(RobolectricTestRunner.class)
public class HobbyActivityTest {

    @Test
    public void hobbiesReturnWhatIsTickedAtSave() throws Exception {
        Activity a = open(HobbyActivity.class, new Intent().putExtra("hobby", "旅行"));
        assertEquals("旅行", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Chip 1 is ticked on open, and the saved string starts with 旅行, so the passed hobby
        // selects its matching preset.
        assertTrue(chip(a, R.id.fluid_layout, 1).isChecked());
        // Toggles net out by count: chip 2 is tapped three times in all and ends ticked, while
        // chip 4 is tapped twice and ends unticked.
        chip(a, R.id.fluid_layout, 2).performClick();
        chip(a, R.id.fluid_layout, 4).performClick();
        chip(a, R.id.fluid_layout, 4).performClick();
        chip(a, R.id.fluid_layout, 2).performClick();
        chip(a, R.id.fluid_layout, 2).performClick();
        // Type 3 is the add type the hobby picker passes to AddSelfActivity.
        addSelf(a, 3, "钓鱼");
        addSelf(a, 3, "围棋");
        // Tapping custom chip 0 unticks 钓鱼, so 围棋 is the only one of the two added entries left.
        chip(a, R.id.fluid_add, 0).performClick();
        // Ticked presets come before custom entries, joined with 、.
        assertEquals("旅行、摄影、围棋", saved(a, "hobby"));
    }

    @Test
    public void specialtiesReturnWhatIsTickedAtSave() throws Exception {
        Activity a = open(SpecialActivity.class, new Intent().putExtra("special", "摄影"));
        // Going by the expected result, chip 1's tap drops the passed 摄影 and chip 2 is added.
        // Custom chip 1's tap later drops 编程. The value comes back under specialty, not under the
        // special key it was passed in.
        chip(a, R.id.fluid_layout, 2).performClick();
        chip(a, R.id.fluid_layout, 1).performClick();
        addSelf(a, 2, "剪纸");
        addSelf(a, 2, "编程");
        chip(a, R.id.fluid_add, 1).performClick();
        assertEquals("视频剪辑、剪纸", saved(a, "specialty"));
    }

    @Test
    public void businessListShowsAndGoesBack() {
        Activity a = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
        assertEquals("行业", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        a.findViewById(R.id.rl_left_back).performClick();
        assertTrue(a.isFinishing());
    }
}
