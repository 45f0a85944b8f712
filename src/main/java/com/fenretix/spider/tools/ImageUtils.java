package com.fenretix.spider.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap to Base64 text, and URL to Bitmap.
 */
public class ImageUtils {

    /** JPEG Base64 for upload; "" for a null bitmap. */
    public static String Bitmap2StrByBase64(Bitmap bit) {
        return toBase64(bit, 100);
    }

    /** One-line JPEG Base64 that fits in a JS string literal; "" for a null bitmap. */
    public static String Bitmap2StrByBase64Test(Bitmap bit) {
        return toBase64(bit, 80);
    }

    private static String toBase64(Bitmap bit, int quality) {
        if (bit == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** Downloads and decodes the image at url on the calling thread; null on any failure. */
    public static Bitmap returnBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
