package com.drabetro.cloud.base;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsUtils {

    /**
     * Options for list and detail images, cached in memory and on disk.
     */
    public static DisplayImageOptions getListOptions(int type) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getNoDiskCacheOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
    }
}
