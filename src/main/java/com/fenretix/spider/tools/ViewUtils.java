package com.fenretix.spider.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenretix.spider.R;

/**
 * View helpers: detaching views, the default state views and the loading view.
 */
public class ViewUtils {

    /** Removes v from its parent; does nothing when v is null or has no parent. */
    public static void removeSelfFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** True when the app with this package name is installed. */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A new state view for type: "NULL" (empty list), "TASK_NULL" (no tasks), "ERROR" (no
     * network), "H5_ERROR" (page failed) or "SERVER" (server error). All but "NULL" show the
     * R.id.btn button the caller wires to a retry.
     */
    public static View getDefaultView(String type) {
        View view = UIUtils.inflate(R.layout.view_default_state);
        TextView tips = (TextView) view.findViewById(R.id.tv_default_tips);
        TextView btn = (TextView) view.findViewById(R.id.btn);
        if ("TASK_NULL".equals(type)) {
            tips.setText(R.string.default_view_task_null);
            btn.setText(R.string.default_view_refresh);
        } else if ("ERROR".equals(type)) {
            tips.setText(R.string.default_view_net_error);
        } else if ("H5_ERROR".equals(type)) {
            tips.setText(R.string.default_view_h5_error);
        } else if ("SERVER".equals(type)) {
            tips.setText(R.string.default_view_server_error);
        } else {
            tips.setText(R.string.default_view_null);
            btn.setVisibility(View.GONE);
        }
        return view;
    }

    /** A new loading view on every call. */
    public static View getLoadingView() {
        return UIUtils.inflate(R.layout.view_loading);
    }

    /** True when the touch lies inside v's bounds on screen; false for a null view. */
    public static boolean isTouchInView(MotionEvent ev, View v) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + v.getWidth()
                && y >= location[1] && y <= location[1] + v.getHeight();
    }
}
