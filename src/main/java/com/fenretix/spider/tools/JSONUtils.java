package com.fenretix.spider.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JSONUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /**
     * A JSON array as a list of cls.
     */
    public static <T> List<T> getObjectList(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * null for null input.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Leaves out the fields with the given java.lang.reflect.Modifier bits, e.g. 2 (PRIVATE) keeps
     * a bean's private bookkeeping (BaseBrickModel.viewPos) out of a request body.
     */
    public static String toJsonNew(Object o, int modifiers) {
        return new GsonBuilder().excludeFieldsWithModifiers(modifiers).create().toJson(o);
    }
}
