/*
 * Serializable holder of a position and a NewItem list. It is write-only: no getters are defined
 * here.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class NewsItemEntity implements Serializable {
    private int position;
    private List<NewItem> lists;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }
}
