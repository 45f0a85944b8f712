package com.fenretix.spider;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenretix.spider";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 10127;
  public static final String VERSION_NAME = "2.1.0";
  // Fields from product flavor: product
  public static final int ENV_TYPE = 3;
}
