package com.jalbenor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.arcadegame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mtGoogleNormal";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.12.1";
  // Field from product flavor: mtGoogle
  public static final String FLAVOR_channel = "mtGoogle";
  // Field from product flavor: normal
  public static final String FLAVOR_market = "normal";
}
