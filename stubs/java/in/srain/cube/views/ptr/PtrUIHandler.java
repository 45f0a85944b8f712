package in.srain.cube.views.ptr;

/**
 * Stand-in for ultra-pull-to-refresh's PtrUIHandler (the load-more version is not on Maven Central).
 * Here it is what a PtrFrameLayout tells the views that show a pull (its header and footer):
 * a pull starts, moves (percent: 1 at the distance that starts a load), loads, completes, resets.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, float percent);
}
