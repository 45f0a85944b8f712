/*
 * Shows a full-screen help overlay chosen by the int extra "extra.what"; only value 1 shows the
 * money-integral guide and wires its button. Tapping that button records in shared preferences
 * that the guide was seen and closes the screen with no transition animation, while the back key
 * sends the task to the background instead of closing.
 */
package com.fenretix.spider.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;
import com.fenretix.spider.tools.SPUtils;

public class SpiderHelpActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.iv_money_integral_know)
    ImageView ivMoneyIntegralKnow;
    @BindView(R.id.rl_money_integral_help)
    RelativeLayout rlMoneyIntegralHelp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_spider_help);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // A missing extra defaults to 0, which shows nothing and leaves no click listener set.
        switch (getIntent().getIntExtra("extra.what", 0)) {
            case 1:    //引导页-红包积分活动
                rlMoneyIntegralHelp.setVisibility(View.VISIBLE);
                ivMoneyIntegralKnow.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A 0,0 transition turns off the exit animation on every finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background and consumes the key, so the overlay
            // cannot be dismissed with back.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_money_integral_know:       //红包积分活动引导页
                // Saves the key "page.help.money.integral" as true before closing; this is the
                // only way this screen finishes itself.
                SPUtils.saveBoolean(getApplicationContext(), "page.help.money.integral", true);
                finish();
                break;
            default:
                break;
        }
    }
}
