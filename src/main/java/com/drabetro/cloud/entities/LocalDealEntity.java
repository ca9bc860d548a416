/*
 * Pairs a slide list with a news list. Both are stored once by the constructor and handed back as
 * the same references, without copying.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class LocalDealEntity {
    private List<SlideNewItem> slidesItem;
    private List<NewItem> newsItem;

    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        this.slidesItem = slidesItem;
        this.newsItem = newsItem;
    }

    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }
}
