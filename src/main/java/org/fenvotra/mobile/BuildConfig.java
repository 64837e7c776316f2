package org.fenvotra.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.fenvotra.RabbiGordon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RabbiGordonPlay";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.6.4";
  public static final boolean RABBI_GORDON = true;
  public static final boolean DEBUG_SERVER = false;
  public static final boolean DAILY_STUDY = false;
  public static final boolean DAILY_MITZVAH = false;
  public static final boolean ATR_APP = false;
  public static final boolean DEBUG_PROXY = false;
  public static final String FLAVOR_appstore = "Play";
  public static final String FLAVOR_variant = "RabbiGordon";
}
