/*
 * Shows the slides at the top of a special, passing their titles and thumbnails to SlidePagerView
 * with an interval chosen by the caller. The auto-scroll methods hand off to the shared timer.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * The slides at the top of a special, scrolled at the given interval.
 */
public class SpecialTopView extends SlidePagerView {

    public SpecialTopView(Context context) {
        super(context);
    }

    public void setSlides(List<SpecialSlideEntity> slides, long intervalMillis) {
        List<String> titles = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        for (SpecialSlideEntity slide : slides) {
            titles.add(slide.getTitle());
            thumbs.add(slide.getThumb());
        }
        // An intervalMillis of zero or less keeps the previous interval, which is 4 seconds by
        // default.
        setPages(titles, thumbs, intervalMillis);
    }

    public void startAutoScroll() {
        startAutoPlay();
    }

    public void stopAutoScroll() {
        stopAutoPlay();
    }
}
