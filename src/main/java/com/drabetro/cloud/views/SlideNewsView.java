/*
 * Turns a SlideNewsEntity into SlidePagerView's title and thumbnail lists, one page per item, and
 * keeps the entity for later lookups.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.ListView;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * The slides of a news list: one page per SlideNewItem.
 */
public class SlideNewsView extends SlidePagerView {
    private SlideNewsEntity slideEntity;

    public SlideNewsView(Context context) {
        super(context);
    }

    /**
     * A null entity clears the slides.
     */
    public void setSlideData(ListView listView, SlideNewsEntity entity) {
        // Stored before getSlideCount runs, because that method reads this field and not the
        // parameter.
        slideEntity = entity;
        List<String> titles = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        // When the entity or its list is null or empty, the lists stay empty. setPages then shows
        // no pages, and the view measures to zero height.
        if (getSlideCount()) {
            for (SlideNewItem item : entity.getLists()) {
                titles.add(item.getTitle());
                thumbs.add(item.getThumb());
            }
        }
        // An interval of 0 keeps the timer's current interval.
        setPages(titles, thumbs, 0);
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    /**
     * True when there are slides to show.
     */
    public boolean getSlideCount() {
        return slideEntity != null && slideEntity.getLists() != null && !slideEntity.getLists().isEmpty();
    }
}
