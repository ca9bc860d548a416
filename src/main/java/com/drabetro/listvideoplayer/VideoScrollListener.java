package com.drabetro.listvideoplayer;

import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * The scroll listener of a news list: image loading pauses while the list scrolls or flings.
 */
public class VideoScrollListener extends PauseOnScrollListener {

    public VideoScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, ListView listView) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }
}
