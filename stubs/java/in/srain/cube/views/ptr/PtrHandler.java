package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for ultra-pull-to-refresh's PtrHandler (the load-more version is not on Maven Central).
 * Here it is what a PtrFrameLayout asks before a pull-down refresh and tells when one begins.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
