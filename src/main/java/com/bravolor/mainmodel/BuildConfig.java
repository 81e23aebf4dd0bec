package com.bravolor.mainmodel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ttdictionary.russianarabic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "russian_arabic";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.1.9";
}
