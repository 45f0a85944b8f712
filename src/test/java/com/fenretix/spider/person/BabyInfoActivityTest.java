/*
 * Checks BabyInfoActivity, which lists the babies of the kol record passed in, lets the user add
 * one through a dialog with a date picker, and hands the list back as JSON. The test seeds one
 * baby, fills the third slot and presses back, then reads the result code and the JSON extra.
 * find, from PerfectInfoThreeActivityTest, and clickText both search a dialog's window for the
 * view to act on.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.bean.BabyInfo;
import com.fenretix.spider.bean.KolInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.fenretix.spider.person.PerfectInfoThreeActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void babiesReturnAsJson() {
        KolInfoBean.ItemsBean kol = new KolInfoBean.ItemsBean();
        BabyInfo.BabiesBean first = new BabyInfo.BabiesBean();
        first.name = "大宝";
        first.gender = "男宝宝";
        first.birthday = "2012-3-5";
        kol.babies = new ArrayList<>();
        kol.babies.add(first);
        Activity a = Robolectric.buildActivity(BabyInfoActivity.class, new Intent().putExtra("extra.kol.info", kol)).setup().get();
        // A filled row shows gender and birthday separated by two spaces; an empty slot shows a
        // prompt text.
        assertEquals("男宝宝  2012-3-5", text(a, R.id.tv_one_baby));
        assertEquals("完善宝宝信息", text(a, R.id.tv_three_baby));

        a.findViewById(R.id.rl_three_baby).performClick();
        Dialog baby = ShadowDialog.getLatestDialog();
        baby.findViewById(R.id.tv_save).performClick();
        // Save checks in order: first a gender must be chosen, then a birthday.
        assertEquals("请填写宝宝信息", ShadowToast.getTextOfLatestToast());
        baby.findViewById(R.id.rb_girl).performClick();
        baby.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择宝宝生日", ShadowToast.getTextOfLatestToast());
        baby.findViewById(R.id.tv_baby_birth_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the field shows 2016-06-09
        // zero-padded, while the seeded 2012-3-5 is kept as given.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2016, 5, 9);
        clickText(picker, "确定");
        assertEquals("2016-06-09", ((TextView) baby.findViewById(R.id.tv_baby_birth_date)).getText().toString());
        baby.findViewById(R.id.tv_save).performClick();
        assertEquals("女宝宝  2016-06-09", text(a, R.id.tv_three_baby));

        a.findViewById(R.id.rl_left_back).performClick();
        // Back returns result code 10011 with the babies in slot order under name, birthday and
        // gender. The test never types the added baby's name 三宝, so the activity supplies it.
        assertEquals(10011, shadowOf(a).getResultCode());
        assertEquals("{\"babies\":[{\"name\":\"大宝\",\"birthday\":\"2012-3-5\",\"gender\":\"男宝宝\"},"
                        + "{\"name\":\"三宝\",\"birthday\":\"2016-06-09\",\"gender\":\"女宝宝\"}]}",
                shadowOf(a).getResultIntent().getStringExtra("BABY_KEY"));
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text contains the string anywhere in the dialog and clicks the
        // first; at least one must match.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
