package br.org.galnonix.ici.icilibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.org.galnonix.ici.icilibrary";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_APP_CURITIBA_API_URL = "https://mobile-api.example";
  public static final String BASE_ENDERECO_API_URL = "https://address-api.example";
}
