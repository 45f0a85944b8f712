package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for the load-more version of ultra-pull-to-refresh's PtrDefaultHandler2 (not on Maven Central).
 * Here it also allows a load-more once the content cannot scroll down any further (it is at its end).
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return checkContentCanBePulledUp(frame, content, footer);
    }
}
