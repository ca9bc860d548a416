/*
 * Row type that ZanApi looks up under the "zan" name. Fields are set only through the
 * three-argument constructor and have no getters.
 */
package com.drabetro.cloud.entities;

public class ZanData {
    private String contentid;
    private String url;
    private String siteid;

    public ZanData() {
    }

    public ZanData(String contentid, String url, String siteid) {
        this.contentid = contentid;
        this.url = url;
        this.siteid = siteid;
    }
}
