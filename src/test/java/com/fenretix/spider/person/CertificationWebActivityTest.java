/*
 * Checks CertificationWebActivity, a real-name web page that asks the app for ID-card photos
 * through its script bridge and calls back on success or retry. The photo test picks a source from
 * the popup with Pages.choose, answers the started activity with a picture it wrote itself, and
 * reads the script call the page received from its last loaded address. Whether is_first_register
 * is set changes both the page address and what success does.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.fenretix.spider.person.Pages.assertHandsPicture;
import static com.fenretix.spider.person.Pages.bridge;
import static com.fenretix.spider.person.Pages.choose;
import static com.fenretix.spider.person.Pages.galleryPick;
import static com.fenretix.spider.person.Pages.grantCamera;
import static com.fenretix.spider.person.Pages.idleFor;
import static com.fenretix.spider.person.Pages.lastUrl;
import static com.fenretix.spider.person.Pages.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The real-name page; the ID-card photos handed to it; its success and retry callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationWebActivityTest {

    private static CertificationWebActivity open(boolean firstRegister) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationWebActivity.class);
        // The extra is only added when true, so outside registration the intent has no such key.
        if (firstRegister) {
            intent.putExtra("is_first_register", true);
        }
        return Robolectric.buildActivity(CertificationWebActivity.class, intent).setup().get();
    }

    @Test
    public void idCardPhotosAreHandedToThePage() throws Exception {
        String token = TestUsers.login("13708081001").getAuth_token();
        CertificationWebActivity activity = open(false);
        // The address ends with the token and then 0 outside registration; the third test sees 1
        // inside it.
        assertEquals("http://h5.cert-service.example:200/authUserInfoResult/" + token + "/0", lastUrl(activity));
        ShadowActivity shadow = shadowOf(activity);

        // Front side through the camera, which writes positive.jpg where the code asked.
        grantCamera();
        bridge(activity).Positive();
        choose(R.id.relative_chose_camera);
        // Choosing an item closes the popup before the camera starts.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the path the app names in EXTRA_OUTPUT. The test places a 320 by
        // 200 positive.jpg there before returning RESULT_OK with no data.
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/positive.jpg"));
        File front = picture(new File(Environment.getExternalStorageDirectory(), "positive.jpg"), 320, 200);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // idleFor gives the activity time to process the picture and hand it to the page.
        idleFor(1000);
        // The last address must carry a ScanSucceed call with ",true" for the front side, ",false"
        // for the back below, plus the file's path and size.
        assertHandsPicture(lastUrl(activity), "ScanSucceed", ",true", front.getPath(), 320, 200);

        // Back side from the gallery.
        File back = picture(new File(activity.getCacheDir(), "back.jpg"), 300, 180);
        bridge(activity).Negative();
        choose(R.id.relative_chose_photo);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answer carries the picked image as result data, using the URI that
        // galleryPick builds for the file.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPick(back)));
        idleFor(1000);
        assertHandsPicture(lastUrl(activity), "ScanSucceed", ",false", back.getPath(), 300, 180);
    }

    @Test
    public void cameraWithoutPermissionAsksForSettings() {
        TestUsers.login("13708081002");
        CertificationWebActivity activity = open(false);
        bridge(activity).Positive();
        choose(R.id.relative_chose_camera);
        // Without permission nothing is started for a result; a dialog shows camera_access_msg
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_message);
        assertEquals(activity.getString(R.string.camera_access_msg), message.getText().toString());
    }

    @Test
    public void realNameSuccessInFirstRegisterGoesOnToProfile() {
        String token = TestUsers.login("13708081003").getAuth_token();
        CertificationWebActivity activity = open(true);
        assertEquals("http://h5.cert-service.example:200/authUserInfoResult/" + token + "/1", lastUrl(activity));
        bridge(activity).RealNameSuccess(true, "认证成功");
        shadowOf(Looper.getMainLooper()).idle();
        // Success in registration shows two toasts, the last being
        // already_commit_certification_toast. It then opens the profile in complete mode and
        // finishes.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.already_commit_certification_toast), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerfectInfoThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("complete", next.getStringExtra("personal"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realNameOutsideFirstRegisterOnlyToastsAndAuthAgainCloses() {
        TestUsers.login("13708081004");
        CertificationWebActivity activity = open(false);
        bridge(activity).RealNameSuccess(true, "认证成功");
        shadowOf(Looper.getMainLooper()).idle();
        // Outside registration only the page's message is toasted and the activity stays open.
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // AuthAgain finishes the activity at once, with no looper idling needed.
        bridge(activity).AuthAgain("张三", "110101199001011234");
        assertTrue(activity.isFinishing());
    }
}
