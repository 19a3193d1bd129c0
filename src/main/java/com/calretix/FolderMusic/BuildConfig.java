package com.calretix.FolderMusic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calretix.FolderMusic";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "7.2.2";
    public static final int VERSION_CODE = 722;
}
