/*
 * Shows a sample's detail page in the shared H5 page screen, built from the id and receive flag in
 * the launching intent. While its view is set up it records itself in a public static field that
 * other classes may read.
 */
package com.fenretix.spider.task;

import android.app.Activity;
import android.view.View;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 样品详情
 */
public class SampleDetailActivity extends H5PageActivity {

    /**
     * Set in initView and not cleared in this class, so it keeps pointing at the last instance
     * whose view was built.
     */
    public static Activity sampleDetailInstance = null;
    private String id;
    private String isRecive;

    @Override
    public void getBundle() {
        super.getBundle();
        id = getIntent().getExtras().getString("id");
        isRecive = getIntent().getExtras().getString("isRecive");
    }

    @Override
    public View initView(View mLoadedView) {
        sampleDetailInstance = this;
        return super.initView(mLoadedView);
    }

    @Override
    protected String pageTitle() {
        return getString(R.string.sample_detail);
    }

    @Override
    protected String pageUrl() {
        // Unlike the other pages the id comes first, then the token, then the flag: id 5, token
        // abc and flag 1 give .../5/abc/1.
        return "http://h5.app.example:200" + SpiderH5Link.SAMPLE_DETAIL + id + "/" + UserUtils.loadUserFromSp().getAuth_token() + "/" + isRecive;
    }
}
