package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the PhotoPicker library's AndroidLifecycleUtils (the library is not on Maven Central).
 * Here it tells whether an image may still be loaded for a Context: not once its Activity is
 * finishing or destroyed.
 */
public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return !activity.isFinishing();
    }
}
