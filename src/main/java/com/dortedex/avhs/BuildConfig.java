package com.dortedex.avhs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortedex.guardian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guardian";
  public static final int VERSION_CODE = 40010;
  public static final String VERSION_NAME = "4.0.10";
  public static final boolean LOGS_ON = false;
  public static final boolean DEV_FEATURES_ON = false;
}
