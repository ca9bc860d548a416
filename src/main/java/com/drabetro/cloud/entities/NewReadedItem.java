/*
 * Pairs a content id with a read flag int. The two-argument constructor sets both, but only the
 * content id can be read back.
 */
package com.drabetro.cloud.entities;

public class NewReadedItem {
    private String contentid;
    private int isReaded;

    public NewReadedItem() {
    }

    public NewReadedItem(String contentid, int isReaded) {
        this.contentid = contentid;
        this.isReaded = isReaded;
    }

    public String getContentid() {
        return contentid;
    }
}
