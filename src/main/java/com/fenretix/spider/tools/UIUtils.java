package com.fenretix.spider.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenretix.spider.application.BaseApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * Context, resource, toast and navigation helpers that work from the application Context.
 */
public class UIUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(getContext(), drawableRes);
    }

    /** dp to px; takes int and double literals alike. */
    public static int dip2px(double dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static View inflate(int layoutRes) {
        return inflate(layoutRes, null);
    }

    public static View inflate(int layoutRes, ViewGroup root) {
        return LayoutInflater.from(getContext()).inflate(layoutRes, root);
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static InputMethodManager getInputManger(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now on the main thread, or posts it there from any other thread. */
    private static void runInMainThread(Runnable runnable) {
        if (isRunInMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void showToastSafe(final int resId) {
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A null or empty text shows nothing. */
    public static void showToastSafe(final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts cls with the extras (may be null). A caller that is not an Activity gets a new task.
     * isFinish finishes the calling Activity after the start.
     */
    public static void startActivity(Context context, Class<?> cls, boolean isFinish, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Starts a ready-made Intent from the application Context. */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /** Opens the dialer with the number filled in. */
    public static void call(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    /** A new Material pull header for frame; header and footer each need their own. */
    public static MaterialHeader getMdRefreshView(Context context, PtrFrameLayout frame) {
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeColors(new int[]{Color.parseColor("#FF4081"), Color.parseColor("#3F51B5"),
                Color.parseColor("#4CAF50"), Color.parseColor("#FF9800")});
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, dip2px(15), 0, dip2px(10));
        header.setPtrFrameLayout(frame);
        return header;
    }
}
