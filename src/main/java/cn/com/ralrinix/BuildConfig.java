package cn.com.ralrinix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.ralrinix";
  public static final String BUILD_TYPE = "release";
}
