package com.dordevo.HappyFishFour;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.dominomy";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String BUGLY_ID = "YOUR_BUGLY_ID";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "malaysia";
    public static final boolean IS_LOG = true;
    public static final int VERSION_CODE = 151;
    public static final String VERSION_NAME = "1.5.1";
}
