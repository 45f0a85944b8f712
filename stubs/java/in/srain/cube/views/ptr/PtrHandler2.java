package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for the load-more version of ultra-pull-to-refresh's PtrHandler2 (not on Maven Central).
 * Here it adds the pull-up side: what a PtrFrameLayout asks before a load-more and tells when one begins.
 */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
