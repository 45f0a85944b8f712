/*
 * Abstract Application that, on creation, asks the subclass for its model classes. If it gets a
 * list back, it initialises DatabaseHelper with this context, that list, and itself as the
 * database observer.
 */
package com.fenretix.spider.application.base;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.fenretix.spider.db.DatabaseHelper;

import java.util.List;

public abstract class BaseContext extends Application implements DatabaseHelper.DataBaseObserverListener {

    abstract public int getDBVersion();

    abstract public List<Class> registerModel();

    @Override
    public void onCreate() {
        super.onCreate();
        // registerModel is called twice, so it must return an equivalent list each time. A null
        // result skips database setup entirely.
        if (registerModel() != null)
            DatabaseHelper.getInstance(this,registerModel(),this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
}
