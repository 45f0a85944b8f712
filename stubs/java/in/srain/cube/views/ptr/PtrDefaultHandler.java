package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for ultra-pull-to-refresh's PtrDefaultHandler (the load-more version is not on Maven Central).
 * Here it allows a refresh once the content cannot scroll up any further (it is at its top).
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
