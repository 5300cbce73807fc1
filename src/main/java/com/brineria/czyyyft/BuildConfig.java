package com.brineria.czyyyft;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.brineria.czyyyft";
  public static final int VERSION_CODE = 105005;
  public static final String VERSION_NAME = "1.5.05";
  public static final String innerVersion = "10500500";
}
