package com.prilefen.bead16.damru;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.prilefen.bead16.damru";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hd";
  public static final int VERSION_CODE = 1720;
  public static final String VERSION_NAME = "1.0.29";
}
