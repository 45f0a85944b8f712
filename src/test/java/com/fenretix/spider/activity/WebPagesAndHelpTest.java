/*
 * Opens web pages with the launch, web and bridge helpers of WebviewBaseActivityTest and checks
 * what each page is sent through javascript: URLs: an announcement gets its image URL, and the
 * banner page gets a picture from camera or album as base64 with its file path. The camera is
 * tried first without permission, then after Pages.grantCamera; the test writes the photo itself
 * at the path the camera intent names and feeds the result back. SpiderHelpActivity's
 * money/integral overlay is checked to show only for extra.what 1 and to store a preference once
 * dismissed.
 */
package com.fenretix.spider.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.person.Pages;
import com.fenretix.spider.base.WebviewBaseActivity;
import com.fenretix.spider.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.iwf.photopicker.PhotoPickerActivity;

import static com.fenretix.spider.base.WebviewBaseActivityTest.bridge;
import static com.fenretix.spider.base.WebviewBaseActivityTest.launch;
import static com.fenretix.spider.base.WebviewBaseActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcement and banner pages, and the help overlay. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndHelpTest {

    @Test
    public void announcementPageGetsItsImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity a = launch(new Intent(app, AnnounceDetailActivity.class)
                .putExtra("title", "公告一").putExtra("announce", "http://h5.app.example:200/img/a.png"));
        WebView webView = web(a);
        assertEquals("公告一", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // The page loads a fixed address first, whatever "announce" holds.
        assertEquals("http://h5.app.example:200/announCementDetails", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms the image URL from "announce" is passed as a quoted string with its slashes
        // escaped as \/.
        assertEquals("javascript:ReceiveImgUrl(\"http:\\/\\/h5.app.example:200\\/img\\/a.png\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bannerPageTakesAPictureForThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity a = launch(new Intent(app, BannerUrlWebActivity.class).putExtra("url", "http://h5.app.example:200/banner/4"));
        WebView webView = web(a);
        assertEquals("http://h5.app.example:200/banner/4", shadowOf(webView).getLastLoadedUrl());
        WebviewBaseActivity.JavaScriptInterface js = bridge(a);

        // Without the camera permission: a dialog pointing to the settings.
        js.ClickAddPicture();
        View chooser = shadowOf(app).getLatestPopupWindow().getContentView();
        chooser.findViewById(R.id.relative_chose_camera).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without the permission the camera row shows a settings dialog and starts no activity.
        assertTrue(shadowOf(a).getNextStartedActivity() == null);

        // The album opens the photo picker and closes the chooser.
        chooser.findViewById(R.id.relative_chose_photo).performClick();
        // The album is started for a result, and its intent is kept to send the picked picture
        // back later.
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), album.getComponent().getClassName());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // With it: the camera writes bannerurl.jpg, the page gets it as base64 with its path.
        Pages.grantCamera();
        js.ClickAddPicture();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.relative_chose_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content URI for bannerurl.jpg in external storage, the
        // file built just below.
        assertEquals("content://com.fenretix.spider.provider/external/bannerurl.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        File photo = new File(Environment.getExternalStorageDirectory(), "bannerurl.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        // A 40x30 JPEG; base64 of any JPEG starts with "/9j/", which the assertion below checks.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result intent is empty because the photo is read from the file the camera was told
        // to write.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // One second of fake time lets the photo be read, encoded and sent to the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:ChoosePictureSucceed('/9j/"));
        assertTrue(call, call.endsWith("','" + photo.getPath() + "')"));

        // A picture picked in the album reaches the page the same way.
        File picked = new File(photo.getParentFile(), "album.jpg");
        // Renaming gives the album a different path, so the path at the end of the call proves
        // which file was sent.
        photo.renameTo(picked);
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new java.util.ArrayList<>(java.util.Collections.singletonList(picked.getPath()))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:ChoosePictureSucceed('/9j/") && call.endsWith("','" + picked.getPath() + "')"));
    }

    @Test
    public void helpOverlayIsRememberedOnceKnown() {
        Application app = RuntimeEnvironment.getApplication();
        Activity plain = Robolectric.buildActivity(SpiderHelpActivity.class, new Intent(app, SpiderHelpActivity.class)).setup().get();
        // Without "extra.what" the overlay stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.rl_money_integral_help).getVisibility());

        Activity a = Robolectric.buildActivity(SpiderHelpActivity.class, new Intent(app, SpiderHelpActivity.class)
                .putExtra("extra.what", 1)).setup().get();
        assertTrue(a.findViewById(R.id.rl_money_integral_help).isShown());
        // The preference is unset while the overlay shows; clicking "know" stores true and
        // finishes the activity.
        assertFalse(SPUtils.getBoolean(app, "page.help.money.integral", false));
        a.findViewById(R.id.iv_money_integral_know).performClick();
        assertTrue(SPUtils.getBoolean(app, "page.help.money.integral", false));
        assertTrue(a.isFinishing());
    }
}
