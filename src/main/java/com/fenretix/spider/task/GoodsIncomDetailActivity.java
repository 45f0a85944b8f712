/*
 * Shows the goods income record page in the shared H5 page screen, for the id passed in the
 * launching intent.
 */
package com.fenretix.spider.task;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 商品收益记录
 */
public class GoodsIncomDetailActivity extends H5PageActivity {

    private int id;

    @Override
    public void getBundle() {
        super.getBundle();
        // getExtras() must be non-null; a missing "id" key gives 0.
        id = getIntent().getExtras().getInt("id");
    }

    @Override
    protected String pageTitle() {
        return getString(R.string.goods_income_detail);
    }

    @Override
    protected String pageUrl() {
        // Host, page path, the saved user's auth token, a slash and the id; token abc and id 7 end
        // in abc/7.
        return "http://h5.app.example:200" + SpiderH5Link.GOODS_INCOME_DETAIL + UserUtils.loadUserFromSp().getAuth_token() + "/" + id;
    }
}
