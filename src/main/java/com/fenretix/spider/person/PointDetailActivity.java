/*
 * Opens a web page in an H5PageActivity, titled with R.string.point_detail. Its URL is a fixed
 * host, then SpiderH5Link.INTEGRAL, then the auth token of the user loaded by UserUtils, appended
 * in that order.
 */
package com.fenretix.spider.person;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 积分明细
 */
public class PointDetailActivity extends H5PageActivity {

    @Override
    protected String pageTitle() {
        return getString(R.string.point_detail);
    }

    @Override
    protected String pageUrl() {
        return "http://h5.app.example:200" + SpiderH5Link.INTEGRAL + UserUtils.loadUserFromSp().getAuth_token();
    }
}
