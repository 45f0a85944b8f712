package com.fenretix.spider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenretix.spider.application.base.BaseContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The app database: one table per registered model class, named after the class, with a column
 * per instance field that is a primitive or a String (static, final and transient fields are left
 * out). A field "id" becomes the autoincrement primary key. An upgrade drops and recreates the
 * tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "spider.db";

    private static DatabaseHelper instance;

    private final Context context;
    private final List<Class> models;
    private final DataBaseObserverListener listener;

    public interface DataBaseObserverListener {
        /**
         * Called once the tables are created.
         */
        void onCreate(SQLiteDatabase db);
    }

    private DatabaseHelper(Context context, List<Class> models, DataBaseObserverListener listener) {
        super(context, DB_NAME, null, context instanceof BaseContext ? ((BaseContext) context).getDBVersion() : 1);
        this.context = context;
        this.models = models;
        this.listener = listener;
    }

    /**
     * Set up by the Application; a new Application (context) gets a new helper.
     */
    public static synchronized DatabaseHelper getInstance(Context ctx, List<Class> models, DataBaseObserverListener l) {
        if (instance == null || instance.context != ctx) {
            instance = new DatabaseHelper(ctx, models, l);
        }
        return instance;
    }

    public static synchronized DatabaseHelper getInstance() {
        return instance;
    }

    public static String tableName(Class model) {
        return model.getSimpleName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class model : models) {
            db.execSQL(createSql(model));
        }
        if (listener != null) {
            listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class model : models) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName(model));
        }
        onCreate(db);
    }

    private static String createSql(Class model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(model)).append(" (");
        boolean first = true;
        for (Field field : model.getDeclaredFields()) {
            int mod = field.getModifiers();
            String type = columnType(field.getType());
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || type == null) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(' ').append(type);
            if ("id".equals(field.getName())) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        return sql.append(")").toString();
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        } else if (type.isPrimitive() && type != char.class) {
            return "INTEGER";
        }
        return null;
    }
}
