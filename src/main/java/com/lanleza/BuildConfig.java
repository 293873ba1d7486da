package com.lanleza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanleza";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "10.0.2";
  public static final String Org_Group = "NBA";
  public static final String Org_Prefix = "NBA";
  public static final String SERVER_URL = "https://api.example/Service.svc";
}
