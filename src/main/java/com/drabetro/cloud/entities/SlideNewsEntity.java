/*
 * Wraps the SlideNewItem list that MenuListEntity exposes as its slide part; the list may be null.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SlideNewsEntity {
    private List<SlideNewItem> lists;

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }
}
