/*
 * Robolectric tests that drive CommitPictureActivity through picking, previewing, deleting and
 * committing screenshots for a task. Pictures stands in for MediaStore: setUp writes six small PNG
 * files, records their paths in the shared static list and registers the provider, so the photo
 * picker lists exactly those files. The helpers open the activity and wait for its loading view to
 * hide, then run PhotoPickerActivity from the grid's last cell and hand its result back to the
 * activity. The tests cover the five-picture cap, preview and delete, a successful commit and its
 * reopening, a network failure, a server refusal, a failed screenshot download, and the back-key
 * confirmation.
 */
package com.fenretix.spider.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommitPictureActivityTest {

    /** The device's pictures, as MediaStore lists them to the picker. */
    public static class Pictures extends ContentProvider {
        /**
         * Filled by setUp and read by query; it is cleared first in each setUp so paths from
         * earlier tests never build up.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored, so every query returns one DATA row per
            // path, in the order the paths were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update all answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Pictures.paths.clear();
        // Real files are written because the preview checks their paths. Six files are one more
        // than the cap of five, so picking them all triggers the limit.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < 6; i++) {
            File file = new File(dir, "shot" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Only the red channel changes (0 for i=0 up to 200 for i=5), so each file has
            // different content.
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Pictures.paths.add(file.getPath());
        }
        // This runs after the list is full, under the authority "media" that MediaStore URIs use,
        // so the picker's queries reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This waits at most 200 rounds of 50 ms, about 10 s, and stops early once the condition
        // holds. It never fails on timeout; callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This last idle runs any tasks posted just after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user takes the task at the stand-in, as the task list's receive does. */
    private static void receive(String token, int id) throws Exception {
        // The token goes in the query string and the task id in the form body. Asserting 200 makes
        // a failed receive stop the test here rather than later.
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/missions/receive_by_id?auth_token="
                + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private CommitPictureActivity open(int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitPictureActivity.class)
                .putExtra("extra.task.id", id);
        final CommitPictureActivity commit = Robolectric.buildActivity(CommitPictureActivity.class, intent).setup().get();
        // The loading view hiding marks the end of the first load; the assert below turns a
        // timeout into a failure at this point.
        idleUntil(() -> commit.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, commit.findViewById(R.id.ll_loading).getVisibility());
        return commit;
    }

    /** Taps the grid cell, as a finger would. */
    private static void tap(GridView grid, int position) {
        // Idling first lets the grid lay out its children; getChildAt(position) assumes every cell
        // is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Opens the picker from the grid's add cell, ticks the given pictures and returns them. */
    private static void pick(CommitPictureActivity commit, int... pictures) {
        GridView grid = commit.findViewById(R.id.gv_photo);
        // The last cell is the add cell, which is the only cell on a fresh screen.
        tap(grid, grid.getCount() - 1);
        Intent started = shadowOf(commit).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        GridView pickerGrid = (GridView) find(picker.getWindow().getDecorView(), GridView.class);
        for (int p : pictures) {
            // Picture p is clicked at grid position p + 1, one past its index in Pictures.paths.
            pickerGrid.performItemClick(null, p + 1, p + 1);
        }
        // The bar is the first child of the grid's parent, and its last child is the button that
        // ends the pick.
        ViewGroup bar = (ViewGroup) ((ViewGroup) pickerGrid.getParent()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // The picker's result code and intent are delivered to the activity against the intent it
        // started, as if the picker had returned.
        shadowOf(commit).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first match in child order, or null if nothing matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void picksPreviewsDeletesAndCommits() throws Exception {
        User user = TestUsers.login("13900000902");
        receive(user.getAuth_token(), 101);
        CommitPictureActivity commit = open(101);
        GridView grid = commit.findViewById(R.id.gv_photo);
        assertEquals(1, grid.getCount());

        // Ticking all six gives the cap toast and five cells; the preview below lists the first
        // five paths in order.
        pick(commit, 0, 1, 2, 3, 4, 5);
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(5, grid.getCount());

        tap(grid, 1);
        Intent preview = shadowOf(commit).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping cell 1 opens the pager at item 1 with all five chosen photos.
        assertEquals(1, preview.getIntExtra("current_item", -1));
        assertEquals(Pictures.paths.subList(0, 5), preview.getStringArrayListExtra("photos"));

        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at five after one of five pictures is deleted; the reopen below finds
        // four screenshots, so four were uploaded.
        assertEquals(5, grid.getCount());

        commit.findViewById(R.id.btn_commit).performClick();
        assertEquals("图片正在上传中", ShadowToast.getTextOfLatestToast());
        idleUntil(commit::isFinishing);
        assertTrue(commit.isFinishing());
        assertEquals("截图已提交，等待审核", ShadowToast.getTextOfLatestToast());
        // The last broadcast the app sent must have the action "action_login".
        assertEquals("action_login", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

        // Opened again: the four screenshots at the stand-in come back preselected.
        CommitPictureActivity again = open(101);
        GridView regrid = again.findViewById(R.id.gv_photo);
        assertEquals(5, regrid.getCount());
        // On reopen the first cell previews the four screenshots. A non-empty first file shows
        // they were downloaded, not just listed.
        tap(regrid, 0);
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(4, shown.getStringArrayListExtra("photos").size());
        assertTrue(new File(shown.getStringArrayListExtra("photos").get(0)).length() > 0);
    }

    @Test
    public void refusalIsToastedAndButtonComesBack() throws Exception {
        // This user never receives task 102, so the server refuses the commit.
        TestUsers.login("13900000903");
        CommitPictureActivity commit = open(102);
        pick(commit, 0);
        // Without a network the button comes back for another try.
        ConnectivityManager cm = (ConnectivityManager) commit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        commit.findViewById(R.id.btn_commit).performClick();
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(commit.findViewById(R.id.btn_commit).isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);
        commit.findViewById(R.id.btn_commit).performClick();
        // The button is disabled while the request runs and enabled again once the refusal
        // arrives. The activity stays open.
        assertFalse(commit.findViewById(R.id.btn_commit).isEnabled());
        idleUntil(() -> commit.findViewById(R.id.btn_commit).isEnabled());
        assertEquals("请先领取任务", ShadowToast.getTextOfLatestToast());
        assertFalse(commit.isFinishing());
    }

    @Test
    public void failedScreenshotDownloadStillOpensTheScreen() throws Exception {
        User user = TestUsers.login("13900000909");
        receive(user.getAuth_token(), 101);
        CommitPictureActivity commit = open(101);
        pick(commit, 0);
        commit.findViewById(R.id.btn_commit).performClick();
        idleUntil(commit::isFinishing);
        // The downloads' folder can't be made, so the screenshot's download fails.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "download_images").createNewFile());
        GridView grid = open(101).findViewById(R.id.gv_photo);
        assertEquals(1, grid.getCount());
    }

    @Test
    public void backAsksFirst() throws Exception {
        TestUsers.login("13900000908");
        CommitPictureActivity commit = open(101);
        commit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("截图还未提交，确定要离开吗？", ((TextView) ask.findViewById(R.id.md_message)).getText().toString());
        // The negative button keeps the screen open. Below, the title bar's back shows the same
        // dialog and its positive button closes the screen.
        ask.findViewById(R.id.md_negative).performClick();
        assertFalse(commit.isFinishing());

        commit.findViewById(R.id.rl_left_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        assertTrue(commit.isFinishing());
    }
}
