/*
 * Runs the first-launch guide: a four-page ViewPager whose first three pages are full-screen
 * images with a dot indicator, and whose last page carries an arrow button. The user leaves the
 * guide in one of three ways: the arrow, a leftward swipe released on the last page, or a 5-second
 * timer started when the last page is selected. Each way first stores is_first as true and then
 * routes by the saved user to MainActivity, BindSocialAccountActivity or PerfectInfoThreeActivity.
 * The pending timer message is cleared by the arrow and swipe paths and again in onDestroy.
 */
package com.fenretix.spider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenretix.spider.R;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Same object as this; the Handler and the adapter use it when starting activities and
     * building image views.
     */
    private LaunchActivity launchAct;
    private IndicatorView mIndicator;
    private RelativeLayout mHeader;
    /**
     * downX and moveX track the finger in dispatchTouchEvent; moveX is the delta of the latest
     * move step, not of the whole gesture.
     */
    private int downX;
    private int moveX;
    String flag;
    /**
     * Holds four drawables. The adapter shows only the first three, since position 3 inflates
     * start_home, but the array length still sets the indicator count and the last-page index used
     * in onPageSelected.
     */
    private int[] guide_res = new int[]{
            R.drawable.guide_page_1,
            R.drawable.guide_page_2,
            R.drawable.guide_page_3,
            R.drawable.guide_page_4,
    };

    /**
     * Handles the delayed message 0 queued when the last page is selected. With isAny false, a
     * user with has_information goes to MainActivity; otherwise a user without channel data goes
     * to BindSocialAccountActivity; otherwise (channel data but no information) the user goes to
     * PerfectInfoThreeActivity. If isAny is true, the user goes to MainActivity. Both MainActivity
     * branches add app.config.update.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
            if (!UserUtils.isAny() && UserUtils.loadUserFromSp().getHas_information()) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", flag);
                bundle.putBoolean("app.config.update", true);
                UIUtils.startActivity(launchAct, MainActivity.class, true, bundle);
            } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_channel_data()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_first_register", true);
                UIUtils.startActivity(LaunchActivity.this, BindSocialAccountActivity.class, false, bundle);
            } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_information()) {
                Bundle bundle = new Bundle();
                bundle.putString("personal", "complete");
                UIUtils.startActivity(LaunchActivity.this, PerfectInfoThreeActivity.class, false, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("flag", flag);
                bundle.putBoolean("app.config.update", true);
                UIUtils.startActivity(launchAct, MainActivity.class, true, bundle);
            }
        }
    };
    /**
     * Reset only in onPageScrollStateChanged; left is exposed through getMoveLeft.
     */
    private boolean left = false;
    private boolean right = false;
    /**
     * Page index from onPageSelected; dispatchTouchEvent and onPageScrollStateChanged act on it.
     */
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchAct = this;
        setContentView(R.layout.activity_lanuch);
        initView();
    }

    private void initView() {
        ViewPager view_pager = (ViewPager) findViewById(R.id.lanuch_pager);
        // initIndicator runs before the adapter is set, because instantiateItem re-attaches
        // mIndicator to mHeader and needs both fields in place.
        initIndicator();
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(this);
    }

    private void initIndicator() {
        mHeader = (RelativeLayout) findViewById(R.id.launch_head);
        mIndicator = new IndicatorView(UIUtils.getContext());
        // Dots are spaced 10 dp apart and sit bottom-centre, 60 dp above the bottom edge; the left
        // margin of 20 is in pixels, not dp.
        mIndicator.setInterval(UIUtils.dip2px(10.0));
        mIndicator.setIndicatorDrawable(UIUtils.getDrawable(R.drawable.indicator));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.setMargins(20, 0, 0, UIUtils.dip2px(60.0));
        mIndicator.setLayoutParams(rl);
        mIndicator.setCount(guide_res.length);

        mIndicator.setSelection(0);
        mHeader.addView(mIndicator);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currIndex = position;
        mIndicator.setSelection(position);
        // Example: reaching index 3 (length 4 minus 1) queues message 0 for 5000 ms, and moving
        // back to index 2 drops it together with anything else pending.
        if (position == guide_res.length - 1) {
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean getMoveLeft() {
        return left;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only clears the direction flags, and only when scrolling settles while page 1 is
        // current.
        if (currIndex == 1) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                left = false;
                right = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event still goes to super, so the pager keeps swiping; this method only watches
        // the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing after a leftward step on the last page leaves the guide at once
                // through onLeft.
                if (moveX < 0 && currIndex == 3) {
                    onLeft();
                }
                // On page 2, a leftward release detaches the indicator so it is gone as the last
                // page comes in; instantiateItem adds it back whenever an image page is built.
                if (moveX < 0 && currIndex == 2) {
                    mHeader.removeView(mIndicator);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moves from x=300 to x=280, so moveX becomes -20 and downX
                // becomes 280, and a leftward last step reads as negative.
                moveX = (int) ev.getX() - downX;
                downX = (int) ev.getX();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the same routing as the timer, but MainActivity gets no app.config.update extra, the
     * third startActivity argument is false, and the guide is closed by finish() here.
     */
    public void onLeft() {
        // Cancels the pending timer so that the routing cannot run a second time.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
        if (!UserUtils.isAny() && UserUtils.loadUserFromSp().getHas_information()) {
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            UIUtils.startActivity(this, MainActivity.class, false, bundle);
        } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_channel_data()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_first_register", true);
            UIUtils.startActivity(this, BindSocialAccountActivity.class, false, bundle);
        } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_information()) {
            Bundle bundle = new Bundle();
            bundle.putString("personal", "complete");
            UIUtils.startActivity(this, PerfectInfoThreeActivity.class, false, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            UIUtils.startActivity(this, MainActivity.class, false, bundle);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued message so the delayed routing never fires after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Arrow on the last page, with the same routing. Only its final MainActivity branch
            // adds app.config.update and passes true to startActivity, and finish() is not called
            // here.
            case R.id.iv_arrow_alpha:
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
                if (!UserUtils.isAny() && UserUtils.loadUserFromSp().getHas_information()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    UIUtils.startActivity(this, MainActivity.class, false, bundle);
                } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_channel_data()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_first_register", true);
                    UIUtils.startActivity(this, BindSocialAccountActivity.class, false, bundle);
                } else if (!UserUtils.isAny() && !UserUtils.loadUserFromSp().getHas_information()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("personal", "complete");
                    UIUtils.startActivity(this, PerfectInfoThreeActivity.class, false, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    bundle.putBoolean("app.config.update", true);
                    UIUtils.startActivity(launchAct, MainActivity.class, true, bundle);
                }
                break;
        }
    }

    /**
     * Builds the four guide pages: positions 0 to 2 as FIT_XY ImageViews from guide_res, and
     * position 3 from the start_home layout with its arrow wired to onClick.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        List<ImageView> mViewCache = new ArrayList<>();

        public ViewPagerAdapter() {

        }

        @Override
        public int getCount() {
            // Fixed at 4 to match guide_res.length. The last-page checks in this class use index
            // 3, so these values must change together.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only ImageView pages are removed and kept in mViewCache, so a last page whose root
            // is not an ImageView stays in the container.
            if (object != null && object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                container.removeView(imageView);
                mViewCache.add(imageView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Position 3 is the last page; every page view is inserted at index 0 of the
            // container.
            if (position == 3) {
                view = UIUtils.inflate(R.layout.start_home);
                ImageView iv_arrow_alpha = (ImageView) view.findViewById(R.id.iv_arrow_alpha);
                iv_arrow_alpha.setOnClickListener(LaunchActivity.this);
                container.addView(view, 0);
            } else {
                ImageView imageView = new ImageView(launchAct);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(guide_res[position]);
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                container.addView(imageView, 0);
                // Moves the indicator back onto mHeader, reversing its removal in
                // dispatchTouchEvent.
                ViewUtils.removeSelfFromParent(mIndicator);
                mHeader.addView(mIndicator);
                view = imageView;
            }
            return view;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
