package com.fenretix.spider.application;

import com.fenretix.spider.application.base.BaseContext;
import com.fenretix.spider.bean.NotificationInfo;

import java.util.Collections;
import java.util.List;

public class BaseApplication extends BaseContext {

    private static final List<Class> MODELS = Collections.<Class>singletonList(NotificationInfo.class);

    private static BaseApplication application;

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        // Set first: the database setup in super.onCreate() and everything after may use it.
        application = this;
        super.onCreate();
    }

    @Override
    public int getDBVersion() {
        return 1;
    }

    /**
     * The same list on every call; NotificationInfo is the message table.
     */
    @Override
    public List<Class> registerModel() {
        return MODELS;
    }
}
