package sugar.dropfood;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "sugar.dropfood";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "3.7.0";
  // Field from build type: release
  public static final boolean CHECK_APP_VERSION = true;
  // Fields from product flavor: production
  public static final String APP_LINK = "https://www.app-host.example/";
  public static final String HOST = "https://www.app-host.example";
  public static final boolean IS_SELECTED_ROLE = false;
  public static final boolean IS_STAGING = false;
  public static final String VNP_TMN_CODE = "YOUR_VNP_TMN_CODE";
}
