/*
 * Shows the newcomer task list page in the shared H5 page screen; its URL is the host plus the
 * page path alone, with no token or id.
 */
package com.fenretix.spider.task;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;

/**
 * 新手任务
 */
public class NewBoyTaksListActivity extends H5PageActivity {

    @Override
    protected String pageTitle() {
        return getString(R.string.new_boy_task_list);
    }

    @Override
    protected String pageUrl() {
        return "http://h5.app.example:200" + SpiderH5Link.NEW_BOY_TASK_LIST;
    }
}
