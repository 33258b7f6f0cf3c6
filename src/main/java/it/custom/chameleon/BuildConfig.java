package it.custom.chameleon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "it.custom.chameleon";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 30602;
  public static final String VERSION_NAME = "3.6.2";
}
