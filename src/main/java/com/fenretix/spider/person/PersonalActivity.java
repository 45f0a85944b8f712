/*
 * Shows the personal-center web page in an H5PageActivity. Its title comes from resources, and its
 * address joins a fixed host, a path constant and the auth token from UserUtils.loadUserFromSp().
 * A local broadcast receiver reloads the web view when either of two edit-success actions arrives,
 * and initView() records the instance in a static field.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.fenretix.spider.R;
import com.fenretix.spider.base.H5PageActivity;
import com.fenretix.spider.constant.SpiderH5Link;
import com.fenretix.spider.tools.UserUtils;

/**
 * 我的
 */
public class PersonalActivity extends H5PageActivity {

    /**
     * Holds the most recently initialised instance, written in initView().
     */
    public static Activity personInstance = null;

    /**
     * 个人资料、个人介绍修改成功后刷新
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions reload the page. registReceiver() filters for the same
            // strings, so adding an action means changing both places.
            if ("ACTION_PERSONAL_EDIT_SUCCESS".equals(intent.getAction()) || "ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS".equals(intent.getAction())) {
                webView.reload();
            }
        }
    };

    @Override
    protected void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PERSONAL_EDIT_SUCCESS");
        intentFilter.addAction("ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void unRegistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View initView(View mLoadedView) {
        personInstance = this;
        return super.initView(mLoadedView);
    }

    @Override
    protected String pageTitle() {
        return getString(R.string.personal_center);
    }

    @Override
    protected String pageUrl() {
        // The token is appended directly after SpiderH5Link.PERSONAL, with no separator added
        // here.
        return "http://h5.app.example:200" + SpiderH5Link.PERSONAL + UserUtils.loadUserFromSp().getAuth_token();
    }
}
