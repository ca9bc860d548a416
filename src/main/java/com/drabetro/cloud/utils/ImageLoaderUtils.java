/*
 * Displays images through Universal Image Loader's singleton, giving one fallback resource
 * priority over the caller's option set.
 */
package com.drabetro.cloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtils {

    /**
     * Shows defaultRes until the image at url is loaded, and when it is missing or fails.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, DisplayImageOptions options) {
        // cloneFrom copies the caller's options first, so the three calls replace only the
        // loading, empty-uri and failure images. Everything else in options is kept.
        DisplayImageOptions withDefault = new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build();
        // ImageLoader.getInstance() must have been initialized with a configuration before this
        // runs, or Universal Image Loader throws.
        ImageLoader.getInstance().displayImage(url, imageView, withDefault);
    }

    /**
     * Same as displayImage; neither method uses context.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultRes, DisplayImageOptions options) {
        displayImage(context, url, imageView, defaultRes, options);
    }
}
