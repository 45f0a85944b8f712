/*
 * Checks RegisterSuccessNewActivity, a prompt whose button labels and next screen depend on the
 * int extra LOGIN_SUCCESS_TYPE. One test reaches the prompt the way the app does, through
 * MainActivity on a first registration. The other builds it directly with types 1 to 3 through
 * prompt and reads, through next, which activity each confirm starts. next takes the prompt's next
 * started activity, so calling it when nothing started fails on null.
 */
package com.fenretix.spider.login;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.activity.MainActivity;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessNewActivityTest {

    private static RegisterSuccessNewActivity prompt(int type) {
        Intent intent = new Intent(BaseApplication.getApplication(), RegisterSuccessNewActivity.class)
                .putExtra("LOGIN_SUCCESS_TYPE", type);
        return Robolectric.buildActivity(RegisterSuccessNewActivity.class, intent).setup().get();
    }

    private static String next(RegisterSuccessNewActivity prompt) {
        return shadowOf(prompt).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRegisterHomeShowsStartPromptThatCloses() {
        TestUsers.login("13900000401", true, true);
        // The saved IS_SHOW_AGREEMENT_DIALOG flag is set before MainActivity is built, so creating
        // it sees the flag.
        SPUtils.saveBoolean(BaseApplication.getApplication(), "IS_SHOW_AGREEMENT_DIALOG", true);
        Intent home = new Intent(BaseApplication.getApplication(), MainActivity.class).putExtra("is_first_register", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterSuccessNewActivity.class.getName(), started.getComponent().getClassName());

        // Built from the very intent that MainActivity started, so the prompt gets the type that
        // MainActivity chose.
        RegisterSuccessNewActivity prompt = Robolectric.buildActivity(RegisterSuccessNewActivity.class, started).setup().get();
        // In that case only the start button shows, and clicking it just closes the prompt.
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_no_lock).getVisibility());
        Button start = (Button) prompt.findViewById(R.id.btn_success);
        assertEquals(prompt.getString(R.string.bind_task_four), start.getText().toString());
        start.performClick();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void otherTypesLeadToTheirStep() throws Exception {
        RegisterSuccessNewActivity prompt = prompt(1);
        // Type 1 labels the second button no_bind_task_one, and confirm goes to channel binding
        // and finishes.
        assertEquals(prompt.getString(R.string.no_bind_task_one), ((Button) prompt.findViewById(R.id.btn_no_lock)).getText().toString());
        prompt.findViewById(R.id.btn_success).performClick();
        assertEquals(BindSocialAccountActivity.class.getName(), next(prompt));
        assertTrue(prompt.isFinishing());

        // Type 2 confirms to real-name certification, and its second button only closes. A fresh
        // prompt per click keeps each check to one started activity.
        prompt = prompt(2);
        prompt.findViewById(R.id.btn_success).performClick();
        assertEquals(CertificationWebActivity.class.getName(), next(prompt));

        prompt = prompt(2);
        prompt.findViewById(R.id.btn_no_lock).performClick();
        assertTrue(prompt.isFinishing());

        // Type 3 reads the profile from the server and opens it for editing.
        TestUsers.login("13900000402", false, true);
        prompt = prompt(3);
        prompt.findViewById(R.id.btn_success).performClick();
        // Polls the main looper for up to 20000 ms, sleeping 20 ms between passes, because the
        // profile answer arrives asynchronously. The loop stops as soon as the prompt finishes.
        long end = System.currentTimeMillis() + 20000;
        while (!prompt.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent info = shadowOf(prompt).getNextStartedActivity();
        assertEquals(PerfectInfoThreeActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("info", info.getStringExtra("personal"));
        // The fetched profile travels as a serializable extra; the test sets no nick_name, so this
        // one comes from the server's record.
        assertEquals("小蜘蛛", ((KolInfoBean.ItemsBean) info.getSerializableExtra("extra.kol.info")).nick_name);
    }
}
