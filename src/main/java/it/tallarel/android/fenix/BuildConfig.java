package it.tallarel.android.fenix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "it.tallarel.android.fenix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17010000;
  public static final String VERSION_NAME = "1.7.1";
  // Fields from default config.
  public static final String BOOTSTRAP = "it.tallarel.android.fenix.Bootstrap";
  public static final String BUILD_TIME = "2016-03-22T10:22Z";
  public static final boolean DEBUG = false;
}
