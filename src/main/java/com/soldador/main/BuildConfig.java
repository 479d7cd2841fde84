package com.soldador.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldador.main";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.10.1";
  public static final int VERSION_CODE = 9276;
}
