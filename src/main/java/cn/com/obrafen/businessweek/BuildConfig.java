package cn.com.obrafen.businessweek;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.obrafen.businessweek";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.2.0";
  public static final int VERSION_CODE = 210;
}
