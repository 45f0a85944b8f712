/*
 * Shows the signed-in user's task list page in the shared H5 page screen, titled from resources.
 */
package com.fenretix.spider.task;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 我的任务
 */
public class MyTaskListActivity extends H5PageActivity {

    @Override
    protected String pageTitle() {
        return getString(R.string.my_task_list);
    }

    @Override
    protected String pageUrl() {
        // Only the auth token follows the page path; no id is appended.
        return "http://h5.app.example:200" + SpiderH5Link.MY_TASK_LIST + UserUtils.loadUserFromSp().getAuth_token();
    }
}
