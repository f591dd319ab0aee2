package com.cyvotia.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.cyvotia.core";
  public static final String FLAVOR = "no_init";
  public static final String BUILD_TYPE = "release";

  public static final String COPILOT_SDK_VERSION = "5.2.1";

}
