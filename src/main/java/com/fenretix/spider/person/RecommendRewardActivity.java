/*
 * Displays a web page through H5PageActivity, titled with R.string.recommend_reward. It loads a
 * fixed host followed by SpiderH5Link.RECOMMEND_REWARD and the auth token of the user loaded by
 * UserUtils.
 */
package com.fenretix.spider.person;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 推荐赚佣金
 */
public class RecommendRewardActivity extends H5PageActivity {

    @Override
    protected String pageTitle() {
        return getString(R.string.recommend_reward);
    }

    @Override
    protected String pageUrl() {
        return "http://h5.app.example:200" + SpiderH5Link.RECOMMEND_REWARD + UserUtils.loadUserFromSp().getAuth_token();
    }
}
