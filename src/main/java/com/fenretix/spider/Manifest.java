/*
 * Declares the app-specific permission string for push messages as a constant.
 */
package com.fenretix.spider;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fenretix.spider.permission.JPUSH_MESSAGE";
    }
}
