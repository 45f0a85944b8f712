/*
 * Sets up the industry category list screen: onCreate inflates the layout, binds the views, sets
 * the back icon and title, and finishes the activity when the back area is tapped.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;

/**
 * 分类的List页面
 */

public class BusinessListActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.lv_business)
    ListView lvBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);
        // Binding has to follow setContentView so the @BindView fields exist before initView and
        // initListener use them.
        ButterKnife.bind(this);
        initView();
        initListener();

    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
    }

    private void initView() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(R.string.industry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back area is registered, so this is the only case that needs handling.
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
}
