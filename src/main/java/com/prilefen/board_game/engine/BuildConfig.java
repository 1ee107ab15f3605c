package com.prilefen.board_game.engine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.prilefen.board_game.engine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sd";
  public static final int VERSION_CODE = 30231;
  public static final String VERSION_NAME = "1.7.2";
}
