package com.mitabex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.mitabex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.0.3";
  // Fields from default config.
  public static final String CURRENT_COUNTRY_CODE = "US";
  public static final String STATIC_URL = "http://203.0.113.15:1007/mobileapi117/index/";
}
