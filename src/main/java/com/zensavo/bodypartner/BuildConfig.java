package com.zensavo.bodypartner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zensavo.bodypartner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodDirect";
  public static final int VERSION_CODE = 255;
  public static final String VERSION_NAME = "4.4.3-255";
  // Field from default config.
  public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
  // Field from product flavor: cdn
  public static final String FLAVOR_cdn = "direct";
  // Field from product flavor: environment
  public static final String FLAVOR_environment = "prod";
}
