/*
 * Fixed build constants: debug off, the application id and a release build type.
 */
package cn.com.obrafen.views;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.obrafen.views";
  public static final String BUILD_TYPE = "release";
}
