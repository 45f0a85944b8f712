package com.fenretix.spider.person;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fenretix.spider.R;
import com.fenretix.spider.base.WebviewBaseActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the WebView screens: their bridge and last loaded URL, pictures as the camera or
 * gallery leave them, waiting for the stand-in's answers, and the calls their H5 pages make.
 */
public final class Pages {

    private Pages() {
    }

    /** The object the page reaches as JsToAndroid. */
    public static WebviewBaseActivity.JavaScriptInterface bridge(Activity activity) {
        return (WebviewBaseActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("JsToAndroid");
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A JPEG file as the camera or gallery leaves it. */
    public static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Asserts a "javascript:function('base64'middle,'path')" call whose Base64 is a JPEG of the
     * given size.
     */
    public static void assertHandsPicture(String url, String function, String middle, String path, int width, int height) {
        String head = "javascript:" + function + "('";
        String tail = "'" + middle + ",'" + path + "')";
        assertTrue(url, url.startsWith(head) && url.endsWith(tail));
        byte[] jpeg = Base64.decode(url.substring(head.length(), url.length() - tail.length()), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, sent.getWidth());
        assertEquals(height, sent.getHeight());
    }

    /** The device gallery: one picture row whose DATA column is the picked file's path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The content Uri the gallery answers with for the file. */
    public static Uri galleryPick(File file) {
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        return Uri.parse("content://media/external/images/media/7");
    }

    /** Taps a row (camera or gallery) of the shown picture popup. */
    public static void choose(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
    }

    /** Grants the camera, with FileProvider roots of this test (see resetFileProvider). */
    public static void grantCamera() {
        resetFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * FileProvider caches the roots it first resolved in a static field, while each Robolectric
     * test has its own storage directories: a test that builds a FileProvider Uri clears it first.
     */
    public static void resetFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** ClickAddPicture, the camera row, and the camera writing fileName: the page gets that picture. */
    public static void handsCameraPicture(Activity activity, String fileName) throws Exception {
        grantCamera();
        bridge(activity).ClickAddPicture();
        choose(R.id.relative_chose_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/" + fileName));
        File taken = picture(new File(Environment.getExternalStorageDirectory(), fileName), 320, 200);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleFor(1000);
        assertHandsPicture(lastUrl(activity), "ChoosePictureSucceed", "", taken.getPath(), 320, 200);
    }

    /** ClickAddPicture, the gallery row, and a picked picture: the page gets that picture. */
    public static void handsGalleryPicture(Activity activity) throws Exception {
        File picked = picture(new File(activity.getCacheDir(), "picked.jpg"), 300, 180);
        bridge(activity).ClickAddPicture();
        choose(R.id.relative_chose_photo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPick(picked)));
        idleFor(1000);
        assertHandsPicture(lastUrl(activity), "ChoosePictureSucceed", "", picked.getPath(), 300, 180);
    }

    /** HandelShotImg with a picture the stand-in serves (64x64): the page gets it back. */
    public static void handsShotImage(Activity activity, String url) {
        bridge(activity).HandelShotImg(url);
        idleFor(1000);
        assertHandsPicture(lastUrl(activity), "ChoosePictureSucceed", "", url, 64, 64);
    }

    /** A POST to the stand-in's API as the H5 pages make it, with the token; its JSON answer. */
    public static JSONObject post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/" + path + "?auth_token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new JSONObject(read(c));
    }

    /** The stand-in's channel list for the token, by channel name. */
    public static JSONObject channel(String token, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/channels/channel_list?auth_token=" + token).openConnection();
        org.json.JSONArray items = new JSONObject(read(c)).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").equals(name)) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no channel " + name);
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
