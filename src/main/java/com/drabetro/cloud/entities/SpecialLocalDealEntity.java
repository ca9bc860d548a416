/*
 * Bundles the news, slides and top items of a special page. The constructor stores the three lists
 * as given, with no null check or copy, and the getters return those same references.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SpecialLocalDealEntity {
    private List<SpecialNewsEntity> newsItem;
    private List<SpecialSlideEntity> slidesItem;
    private List<SpecialEntity> topItem;

    public SpecialLocalDealEntity(List<SpecialNewsEntity> newsItem, List<SpecialSlideEntity> slidesItem, List<SpecialEntity> topItem) {
        this.newsItem = newsItem;
        this.slidesItem = slidesItem;
        this.topItem = topItem;
    }

    public List<SpecialNewsEntity> getNewsItem() {
        return newsItem;
    }

    public List<SpecialSlideEntity> getSlidesItem() {
        return slidesItem;
    }

    public List<SpecialEntity> getTopItem() {
        return topItem;
    }
}
