/*
 * Drives the profile form in its complete mode, used after registering, and its info mode, used
 * for editing, for logged-in test users. Rows are set through their wheel popups or through
 * results fed back to the screen. Saving is checked by toasts, by the stored user and by the
 * ACTION_PERSONAL_EDIT_SUCCESS broadcasts that listen counts. fromBridge reaches the info screen
 * the way PersonalActivity's page bridge opens it. The avatar test follows the gallery and camera
 * routes to a crop and an upload.
 */
package com.fenretix.spider.person;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.activity.MainActivity;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.city.view.wheelview.MyWheelView;
import com.fenretix.spider.tools.UserUtils;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.fenretix.spider.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfectInfoThreeActivityTest {

    static void idle() throws InterruptedException {
        // A short sleep gives work off the main thread time to move on before the queued
        // main-looper tasks run. fromBridge calls this on every retry.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> listen(String action) {
        // Actions are appended as broadcasts arrive, so tests read the list's size after their
        // await to count them.
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Search is depth-first: v itself is checked first, then each child in order. The first
        // match wins, and null means the tree has none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** What a page's bridge does: HandleKolInfo caches the profile, then opens a screen with it. */
    static Intent fromBridge(String call) throws Exception {
        Activity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        final WebviewBaseActivity.JavaScriptInterface bridge = (WebviewBaseActivity.JavaScriptInterface)
                shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("JsToAndroid");
        // Per the method's contract, HandleKolInfo(null) fills the bridge's profile cache. The
        // navigation call carries extra.kol.info only once that cache is ready.
        bridge.HandleKolInfo(null);
        Intent next = null;
        // Retries up to 200 times, at least 25 ms apart, until a started intent carries the
        // profile. Otherwise it returns whatever the last try got.
        for (int i = 0; i < 200 && (next == null || next.getSerializableExtra("extra.kol.info") == null); i++) {
            idle();
            // call names a no-argument bridge method such as PushToUserInfo, invoked by
            // reflection.
            bridge.getClass().getMethod(call).invoke(bridge);
            next = shadowOf(page).getNextStartedActivity();
        }
        return next;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(Activity a, int row, int index) throws Exception {
        a.findViewById(row).performClick();
        // The popup appears after the tap, so the wheel is read only once it is showing.
        await(() -> popup() != null && popup().isShowing());
        View content = popup().getContentView();
        ((WheelView) content.findViewById(R.id.wheelView)).setSelection(index);
        content.findViewById(R.id.tv_sure).performClick();
    }

    private static void answer(Activity a, int row, Intent result) {
        a.findViewById(row).performClick();
        // The intent the row started gets back result code 10011, the code the pickers return on
        // save.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 10011, result);
    }

    @Test
    public void completeSavesProfileAndOpensMain() throws Exception {
        TestUsers.login("13800070001");
        List<String> edits = listen("ACTION_PERSONAL_EDIT_SUCCESS");
        Activity a = Robolectric.buildActivity(PerfectInfoThreeActivity.class, new Intent().putExtra("personal", "complete")).setup().get();
        // The phone field fills only after the profile loads, so it marks the screen as ready.
        await(() -> text(a, R.id.tv_phone).length() > 0);
        assertEquals("13800070001", text(a, R.id.tv_phone));

        pick(a, R.id.rl_select_age, 2);
        pick(a, R.id.rl_select_sex, 1);
        pick(a, R.id.rl_select_marry_state, 1);
        pick(a, R.id.rl_select_education, 3);
        // Industry index 8 opens a dialog for typed text instead of taking a wheel value. The
        // eleven-character entry is shown cut to ten.
        pick(a, R.id.rl_select_industry, 8);
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.edt_input)).setText("自由职业者和独立设计师");
        other.findViewById(R.id.btn_bind_now).performClick();
        assertEquals("25-30岁 女 已婚 本科 自由职业者和独立设计", text(a, R.id.tv_age) + " " + text(a, R.id.tv_sex) + " "
                + text(a, R.id.tv_marry_state) + " " + text(a, R.id.tv_education) + " " + text(a, R.id.tv_industry));
        a.findViewById(R.id.rl_select_address).performClick();
        View region = popup().getContentView();
        ((MyWheelView) region.findViewById(R.id.wv_province)).setCurrentItem(1);
        ((MyWheelView) region.findViewById(R.id.wv_district)).setCurrentItem(1);
        region.findViewById(R.id.tv_address_confirm).performClick();
        assertEquals("上海市上海市徐汇区", text(a, R.id.tv_address));

        ((EditText) a.findViewById(R.id.edt_nickname)).setText("小蜘蛛一二三四五六七八九十");
        // The nickname field keeps twelve characters, so 小蜘蛛 plus ten more loses the last one.
        assertEquals("小蜘蛛一二三四五六七八九", text(a, R.id.edt_nickname));
        a.findViewById(R.id.btn_save).performClick();
        // The first save stops on the unset personal tags, before the other rows are filled below.
        assertEquals("请选择个人标签", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_label).performClick();
        Intent label = shadowOf(a).getNextStartedActivity();
        // With no tags yet, the label picker opens with an empty string and IS_TABLE 1. The fans
        // row below uses IS_TABLE 2.
        assertEquals("", label.getStringExtra("tags"));
        assertEquals(1, label.getIntExtra("IS_TABLE", 0));
        shadowOf(a).receiveResult(label, 10011, new Intent().putExtra("TAG_STR", "美妆、自拍").putExtra("IS_TABLE", 1));
        answer(a, R.id.rl_fans_label, new Intent().putExtra("TAG_STR", "学生").putExtra("IS_TABLE", 2));
        answer(a, R.id.rl_person_slogan, new Intent().putExtra("introduction", "爱生活"));
        // BABY_KEY carries the babies as JSON. The one baby named 大宝 is later shown as 家有大宝.
        answer(a, R.id.rl_baby_info, new Intent().putExtra("BABY_KEY",
                "{\"babies\":[{\"name\":\"大宝\",\"birthday\":\"2015-06-09\",\"gender\":\"女宝宝\"}]}"));
        ((EditText) a.findViewById(R.id.edt_email)).setText("a@b");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edt_email)).setText("a@b.cn");
        a.findViewById(R.id.btn_save).performClick();
        // The save completes asynchronously, so the test waits for the screen to finish before
        // checking the toast.
        await(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, edits.size());
        // A complete-mode save marks the stored user as having information and sends exactly one
        // edit broadcast. It also opens MainActivity flagged as a first registration.
        assertTrue(UserUtils.loadUserFromSp().getHas_information());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("is_first_register", false));

        // The stand-in returns what was saved: the screen opened from a notification refetches it.
        Activity info = Robolectric.buildActivity(PerfectInfoThreeActivity.class,
                new Intent().putExtra("personal", "info").putExtra("notification", true)).setup().get();
        // The notification route loads the profile from the server, so the nickname appearing
        // marks the load as done.
        await(() -> text(info, R.id.edt_nickname).length() > 0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.edt_nickname, R.id.tv_age, R.id.tv_sex, R.id.tv_marry_state, R.id.tv_education,
                R.id.tv_industry, R.id.tv_address, R.id.edt_email, R.id.tv_label, R.id.tv_fans_label,
                R.id.tv_personal_slogan, R.id.tv_baby_info}) {
            shown.append(text(info, id)).append('|');
        }
        // Every value comes back as the first screen showed it, including the 、 joins of both tag
        // strings.
        assertEquals("小蜘蛛一二三四五六七八九|25-30岁|女|已婚|本科|自由职业者和独立设计|上海市上海市徐汇区|a@b.cn|美妆、自拍|学生|爱生活|家有大宝|",
                shown.toString());
    }

    @Test
    public void infoFromBridgeSavesOnBackAndToastsRefusal() throws Exception {
        TestUsers.login("13800070002", false, true);
        List<String> edits = listen("ACTION_PERSONAL_EDIT_SUCCESS");
        // The intent PushToUserInfo starts carries mode info and the cached profile.
        Intent start = fromBridge("PushToUserInfo");
        assertEquals("info", start.getStringExtra("personal"));
        // A cached profile naming an education the server no longer has.
        KolInfoBean.ItemsBean cached = (KolInfoBean.ItemsBean) start.getSerializableExtra("extra.kol.info");
        // Education 9 is not one the server knows, so the save on back is refused.
        cached.education_category.id = 9;
        cached.education_category.name = "博士后";
        Activity a = Robolectric.buildActivity(PerfectInfoThreeActivity.class, start.putExtra("extra.kol.info", cached)).setup().get();
        // Info mode hides the save button; leaving the screen saves instead.
        assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
        assertEquals("小蜘蛛", text(a, R.id.edt_nickname));
        assertEquals("互联网", text(a, R.id.tv_industry));

        a.onBackPressed();
        // The server's refusal is shown as a toast and the screen stays open.
        await(() -> "学历不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("学历不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Choosing a known education lets the second back press save and finish.
        pick(a, R.id.rl_select_education, 1);
        ((EditText) a.findViewById(R.id.edt_nickname)).setText("大蜘蛛");
        a.onBackPressed();
        await(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, edits.size());
        // Unlike complete mode, a successful info save opens no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A fresh bridge fetch returns the changed nickname, which shows the edit reached the
        // server.
        assertEquals("大蜘蛛", ((KolInfoBean.ItemsBean) fromBridge("PushToUserInfo").getSerializableExtra("extra.kol.info")).nick_name);
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        TestUsers.login("13800070003");
        List<String> updates = listen("com.fenretix.spider.action.update.avatar");
        Activity a = Robolectric.buildActivity(PerfectInfoThreeActivity.class, new Intent().putExtra("personal", "complete")).setup().get();
        a.findViewById(R.id.rl_picture).performClick();
        popup().getContentView().findViewById(R.id.relative_chose_photo).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // On the gallery route, the picked Uri is passed on as the data of the next started
        // activity. The test never answers that step, so it uploads nothing.
        assertEquals(picked, shadowOf(a).getNextStartedActivity().getData());

        // The camera route needs mounted external storage and the camera permission. grantCamera
        // also clears FileProvider's cached roots, so the output Uri points into this test's
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Pages.grantCamera();
        a.findViewById(R.id.rl_picture).performClick();
        popup().getContentView().findViewById(R.id.relative_chose_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to its EXTRA_OUTPUT, so its result has no data.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on the file the camera was told to write.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        await(() -> !updates.isEmpty());
        // The stored avatar URL now has an avatar path. Exactly one update broadcast means only
        // the camera route uploaded.
        assertTrue(UserUtils.loadUserFromSp().getAvatar().large_url.contains("/files/avatar/"));
        assertEquals(1, updates.size());
    }
}
