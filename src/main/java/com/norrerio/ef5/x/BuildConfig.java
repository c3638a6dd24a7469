package com.norrerio.ef5.x;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.oneworld.ef5.x";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google_play_volv";
    public static final int VERSION_CODE = 17963;
    public static final String VERSION_NAME = "3.3.0";
}
