package com.drabetro.cloud.base;

public class AppConfig {
    /**
     * Folder of camera pictures, ending with "/"; set by CloudApplication.
     */
    public static String IMAGE_FLODER_PATH;
}
