/*
 * Exercises the update check end to end against the test API server. With no newer version,
 * Settings shows toasts while the home screen stays silent, and version strings compare as numbers
 * part by part. A newer version opens an UpdateDialog that is optional or forced, depending on the
 * published minimum. A forced update starts DownloadService. The first install attempt meets the
 * unknown-sources permission dialog; after the permission result, the second hands the downloaded
 * APK to the installer through the file provider. The finally block publishes 2.1.0 again, so
 * later tests see no newer version.
 */
package com.fenretix.spider.tools.version;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fenretix.spider.MainLooper;
import com.fenretix.spider.R;
import com.fenretix.spider.person.Pages;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.activity.MainActivity;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.person.SettingActivity;
import com.fenretix.spider.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIRefreshHelperTest {

    /**
     * The download URL the server gives for 2.2.0; download() checks that the service start
     * carries exactly this.
     */
    private static final String APK_URL = "http://admin.example/downloads/spider-2.2.0.apk";

    @Test
    public void noNewerVersionIsToastedInSettingsOnly() throws Exception {
        TestUsers.login("13900001203");
        // Seeds the notice flag that a manual check is expected to clear to the empty string.
        SPUtils.saveString("app.update.notice", "true");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_update_version).performClick();
        // The wait ends on the no-update toast, and the progress toast must already have been
        // shown before it.
        MainLooper.await(() -> ShadowToast.showedToast(setting.getString(R.string.setting_no_update_version)));
        assertTrue(ShadowToast.showedToast(setting.getString(R.string.setting_update_going)));
        assertEquals("", SPUtils.getString("app.update.notice", ""));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The same check from the home screen shows nothing.
        SPUtils.saveBoolean(BaseApplication.getApplication(), "IS_SHOW_AGREEMENT_DIALOG", true);
        // The agreement flag is saved before this screen is built, as the check below expects no
        // dialog on the home screen at all.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        boolean[] answered = new boolean[1];
        // The callback answering later and not downloading means nothing newer; the unchanged
        // toast count then shows the home-screen check stays silent.
        UIRefreshHelper.startTask(main, (isLater, isDownload) -> answered[0] = isLater && !isDownload);
        MainLooper.await(() -> answered[0]);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // The app is 2.1.0.
        assertFalse(UIRefreshHelper.isNeedUpdate(BaseApplication.getApplication(), "2.0.10"));
        assertTrue(UIRefreshHelper.isNeedUpdate(BaseApplication.getApplication(), "2.10"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TestUsers.login("13900001204");
        // Storage permissions are granted up front, so the download and the later file read under
        // external storage are not refused.
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Publishing with no minimum gives an optional update: the dialog shows the content, and
        // its later button closes it.
        ApiServer.publishVersion("2.2.0", null, "修复了若干问题");
        try {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Dialog offer = check(setting);
            assertEquals("修复了若干问题", text(offer, R.id.update_version_content));
            offer.findViewById(R.id.update_version_waiting).performClick();
            assertFalse(offer.isShowing());

            // Up to 2.1.0 must update: no "later", and the dialog stays while downloading.
            ApiServer.publishVersion("2.2.0", "2.1.0", "必须更新");
            Dialog forced = check(setting);
            assertEquals(View.GONE, forced.findViewById(R.id.update_version_waiting).getVisibility());
            // Not cancelable, so Back cannot dismiss a forced update.
            assertFalse(shadowOf(forced).isCancelable());
            forced.findViewById(R.id.update_version_instance).performClick();
            // Update now keeps the forced dialog open and only toasts that downloading has
            // started.
            assertTrue(forced.isShowing());
            assertEquals("正在下载…", ShadowToast.getTextOfLatestToast());

            // Installing from this app is not allowed yet: the screen offers the system setting.
            download();
            // Installing needs the unknown-sources permission, which is not granted yet, so a
            // message dialog comes first and the wait ends on its text.
            MainLooper.await(() -> "安装应用需要打开未知来源权限，请去设置中开启权限".equals(text(ShadowDialog.getLatestDialog(), R.id.md_message)));
            ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
            // The positive button opens the system setting with request code 10086, which the
            // screen's result handling must match.
            ShadowActivity.IntentForResult permission = shadowOf(setting).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
            assertEquals(10086, permission.requestCode);
            // Removes the settings intent from the app-wide list of started activities, so the
            // later peek on the application sees only the installer intent.
            shadowOf(setting).getNextStartedActivity();
            // The permission is made grantable before the OK result arrives, so the next attempt
            // can install.
            shadowOf(setting.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(setting).receiveResult(permission.intent, Activity.RESULT_OK, null);

            // A fresh check and update-now tap, since the first download stopped at the permission
            // prompt.
            check(setting).findViewById(R.id.update_version_instance).performClick();
            download();
            MainLooper.await(() -> shadowOf(BaseApplication.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(BaseApplication.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.fenretix.spider.provider", install.getData().getAuthority());
            // The installer must be allowed to read the content URI, or it could not open the APK.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The provider's "external" root is the external storage directory.
            File file = new File(Environment.getExternalStorageDirectory(), install.getData().getPath().substring("/external".length()));
            try (ZipInputStream apk = new ZipInputStream(new FileInputStream(file))) {
                // The first zip entry holds the package name, the version and the content last
                // published, which shows the file is the forced 2.2.0 build.
                assertEquals("assets/version.txt", apk.getNextEntry().getName());
                assertEquals("com.fenretix.spider 2.2.0\n必须更新", read(apk));
            }
        } finally {
            // Restores the baseline version even when an assertion fails.
            ApiServer.publishVersion("2.1.0", null, "首个版本");
        }
    }

    /** Taps "check for update" in Settings and waits for the update dialog it opens. */
    private static Dialog check(SettingActivity setting) throws Exception {
        // Keeps the previous dialog, so the wait ends only on a new UpdateDialog and not on one
        // left over from an earlier check.
        Dialog before = ShadowDialog.getLatestDialog();
        setting.findViewById(R.id.rl_update_version).performClick();
        MainLooper.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the DownloadService start that "update now" asked for. */
    private static void download() {
        // Takes the queued service start, checks that it targets DownloadService with the
        // published URL, then runs the service by hand, since Robolectric starts no services by
        // itself.
        Intent start = shadowOf(BaseApplication.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(APK_URL, start.getStringExtra("url"));
        Pages.resetFileProvider();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    private static String text(Dialog dialog, int id) {
        // Null-safe: a missing dialog or view gives null, so a wait condition built on it stays
        // false instead of throwing.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Stops when read returns -1, which for a ZipInputStream marks the end of the current
        // entry only.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decoded as UTF-8, since the entry holds Chinese text.
        return out.toString("UTF-8");
    }
}
