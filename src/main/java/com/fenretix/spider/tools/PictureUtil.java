/*
 * Loads a picture file into a Bitmap no bigger than a roughly 480x800 screen needs, and turns a
 * Bitmap into PNG bytes. getSmallBitmap decodes twice: a bounds-only pass feeds
 * calculateInSampleSize, and its factor is used for the real decode.
 */
package com.fenretix.spider.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Down-sampled decoding of local pictures, and Bitmap to bytes.
 */
public class PictureUtil {

    private static final int REQ_WIDTH = 480;
    private static final int REQ_HEIGHT = 800;

    /** Decodes the file at filePath scaled down to about 480x800; null when it can't be decoded. */
    public static Bitmap getSmallBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the header into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Bounds that are not positive mean the header could not be read, so the second decode is
        // skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // Takes the smaller rounded ratio so neither side falls far below the request. For
            // example, a 4000 wide by 3000 high image gives widthRatio round(8.33)=8 and
            // heightRatio round(3.75)=4, so the factor is 4.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /** PNG bytes of the bitmap. */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
