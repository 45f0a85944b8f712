/*
 * Controls an overlay view that is placed in the layout and toggled with GONE/VISIBLE. init must
 * be called first: it takes the DiaplayOptionsPop, hides the view, picks its single child as the
 * content and builds the animations. showPop fades the overlay in and plays the child's entry
 * animation. hidePop plays the child's exit animation and hides the overlay after 300 ms. When the
 * options mark a share pop, dispatchTouchEvent turns touches into Weibo or WeChat Moments shares,
 * or closes the overlay when the touch falls outside the content.
 */
package com.fenretix.spider.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenretix.spider.R;
import com.fenretix.spider.tools.UIHelper;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 提供外部加载自定义的view
 */
public class PopWindowController {

    /**
     * createAnim has no case for ANIMATION_RIGHT.
     */
    public static final int ANIMATION_LEFT  = 0;
    public static final int ANIMATION_TOP = 1;
    public static final int ANIMATION_RIGHT = 2;
    public static final int ANIMATION_BOTTOM = 3;
    private Animation exitChildAnim;
    private long animDuration;
    private Animation exitPopAnim;
    private Animation entrePopAnim;
    private Animation entreChildAnim;

    private DiaplayOptionsPop options;
    private Activity mContext;

    private View mPopView;
    private View mPopViewChild;//内容子view
    private boolean isShowing;
    /**
     * These three values are set only by the three-argument showPop and are passed on when a share
     * target is touched.
     */
    private String shareUrl;
    private String title;
    private String description;


    public PopWindowController(Activity context){
        this.mContext = context;
    }

    public PopWindowController init(DiaplayOptionsPop options){
        this.options = options;
        this.mPopView = options.popView;
        if (mPopView!=null){
            mPopView.setVisibility(View.GONE);
            // A content child is taken only when the view is a ViewGroup with exactly one child;
            // otherwise mPopViewChild stays null and showPop and hidePop cannot start the child
            // animation.
            if ( (mPopView instanceof ViewGroup) && (((ViewGroup)mPopView).getChildCount()==1)){
                setmPopViewChild(((ViewGroup)mPopView).getChildAt(0));
            }
        }
        // Only LEFT and BOTTOM load child animations; for other types exitChildAnim stays null and
        // createAnim throws at getDuration.
        createAnim(options.animType);
        return this;
    }
    public void showPop(){
        isShowing = true;
        mPopView.setVisibility(View.VISIBLE);
        // The overlay fades in over 100 ms and, with fillAfter set, stays fully opaque afterward.
        mPopView.startAnimation(entrePopAnim);
        getmPopViewChild().startAnimation(entreChildAnim);
    }

    public void showPop(String url,String title,String description){
        this.shareUrl = url;
        this.title = title;
        this.description = description;
        isShowing = true;
        mPopView.setVisibility(View.VISIBLE);
        mPopView.startAnimation(entrePopAnim);
        getmPopViewChild().startAnimation(entreChildAnim);
    }
    public void hidePop(){
        isShowing = false;
      // The 300 ms delay lets the child's exit animation play before the view goes GONE;
      // clearAnimation drops the filled fade-in first.
      mPopView.postDelayed(new Runnable() {
          @Override
          public void run() {
              mPopView.clearAnimation();
              mPopView.setVisibility(View.GONE);
          }
      },300);
      getmPopViewChild().startAnimation(exitChildAnim);


    }

    private void createAnim(int animType) {
        switch (animType) {
            case ANIMATION_LEFT:
                entreChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.left_visible);
                exitChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.left_gone);
                break;
            case ANIMATION_TOP:

                break;
            case ANIMATION_BOTTOM:
                entreChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
                exitChildAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
                break;

        }

        animDuration = exitChildAnim.getDuration();
        entrePopAnim = new AlphaAnimation(0.0f, 1.0f);
        exitPopAnim = new AlphaAnimation(1.0f, 0.0f);
        entrePopAnim.setDuration(100);
        entrePopAnim.setFillAfter(true);
        exitPopAnim.setDuration(500);
        exitPopAnim.setFillAfter(true);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public View getmPopViewChild() {
        return mPopViewChild;
    }

    public void setmPopViewChild(View  popViewChild) {
        this.mPopViewChild = popViewChild;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Nothing happens unless the options mark a share pop, and true is returned in every case.
        if (options.isWxShare()){
            if (ViewUtils.isTouchInView(ev, mPopView.findViewById(R.id.tv_weibo_share_friend))){
                // Checks that the app package is installed; if it is missing, a toast is shown and
                // the overlay stays open.
                if (!ViewUtils.isAvailable(mContext,"com.sina.weibo")){
                    UIUtils.showToastSafe(R.string.weibo_uninstall);
                }else{
                    UIHelper.showShareOption(mContext,shareUrl,title, description, SHARE_MEDIA.SINA);
                    hidePop();
                }
            }else if ( ViewUtils.isTouchInView(ev, mPopView.findViewById(R.id.tv_weixin_share_friend_circle))){
                if (!ViewUtils.isAvailable(mContext,"com.tencent.mm")){
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                }else{
                    UIHelper.showShareOption(mContext,shareUrl,title, description,SHARE_MEDIA.WEIXIN_CIRCLE);
                    hidePop();
                }
            }else{
                // A touch outside the first child of the overlay counts as dismissal.
                if (!ViewUtils.isTouchInView(ev, ((ViewGroup)mPopView).getChildAt(0))){
                   hidePop();
                }
            }
        }
        return true;
    }
}
