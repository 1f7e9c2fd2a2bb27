package com.galrelin.healthstorylines.netcancer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galrelin.healthstorylines.netcancer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hs";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.1.2";
  public static final String AUTHORITY = "com.galrelin.healthstorylines.netcancer.provider";
  public static final String ACCOUNT_TYPE = "com.galrelin.healthstorylines.netcancer.account";
}
