package com.drabetro.cloud.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AppImageUtils {

    /**
     * Shows the image, or failRes when it is missing or cannot be loaded.
     */
    public static void setNewsItemImage(Context context, String url, ImageView imageView, DisplayImageOptions options, int failRes) {
        DisplayImageOptions failOptions = new DisplayImageOptions.Builder().cloneFrom(options)
                .showImageOnFail(failRes).showImageForEmptyUri(failRes).build();
        ImageLoader.getInstance().displayImage(url, imageView, failOptions);
    }

    /**
     * Sets the loaded image as the view's background. A TextureView takes no background, so its
     * parent gets it and shows it through the empty video surface.
     */
    public static void setImageForView(View view, String url, DisplayImageOptions options) {
        final View target = view instanceof TextureView && view.getParent() instanceof View ? (View) view.getParent() : view;
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loaded, Bitmap bitmap) {
                if (bitmap != null) {
                    target.setBackground(new BitmapDrawable(target.getResources(), bitmap));
                }
            }
        });
    }
}
