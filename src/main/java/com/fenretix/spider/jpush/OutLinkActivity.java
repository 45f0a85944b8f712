/*
 * Shows a pushed web link: getBundle reads the "url" and "title" extras after the parent's own
 * getBundle, and the pageUrl and pageTitle overrides return them.
 */
package com.fenretix.spider.jpush;

import com.fenretix.spider.base.H5PageActivity;

/**
 * 推送外链
 */
public class OutLinkActivity extends H5PageActivity {

    private String url;
    private String title;

    @Override
    public void getBundle() {
        super.getBundle();
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");
    }

    @Override
    protected String pageTitle() {
        return title;
    }

    @Override
    protected String pageUrl() {
        return url;
    }
}
