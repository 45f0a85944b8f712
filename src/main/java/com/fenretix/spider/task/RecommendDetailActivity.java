/*
 * Shows a recommendation record detail page in the shared H5 page screen, for the id passed in the
 * launching intent.
 */
package com.fenretix.spider.task;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 推荐记录明细
 */
public class RecommendDetailActivity extends H5PageActivity {

    private String id;

    @Override
    public void getBundle() {
        super.getBundle();
        // id is read as a String, so a missing key yields null and the URL then ends in "null".
        id = getIntent().getExtras().getString("id");
    }

    @Override
    protected String pageTitle() {
        return getString(R.string.recommend_detail);
    }

    @Override
    protected String pageUrl() {
        // Token comes before the id, as in the goods income page: token abc, id 9 end in abc/9.
        return "http://h5.app.example:200" + SpiderH5Link.RECOMMEND_DETAIL + UserUtils.loadUserFromSp().getAuth_token() + "/" + id;
    }
}
