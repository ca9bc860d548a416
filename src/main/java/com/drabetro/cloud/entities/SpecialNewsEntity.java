/*
 * News entry inside a special page's tag group. Most fields are read-only here. images and tag can
 * be both set and read, while specialid can only be set.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SpecialNewsEntity {
    private String contentid;
    private String title;
    private int appid;
    private String comments;
    private String summary;
    private String created;
    private String thumb;
    private String url;
    private String pv;
    /**
     * Thumbnail list kept beside the single thumb string.
     */
    private List<String> thumbs;
    private String timepoint;
    private String type;
    private String images;
    private String siteid;
    private String palytime;
    /**
     * Write-only: setSpecialid exists but there is no getter in this class.
     */
    private String specialid;
    /**
     * Lets an entry hold the tag of the TagListEntity group it was listed under.
     */
    private String tag;

    public String getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public int getAppid() {
        return appid;
    }

    public String getComments() {
        return comments;
    }

    public String getSummary() {
        return summary;
    }

    public String getCreated() {
        return created;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getPv() {
        return pv;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public String getTimepoint() {
        return timepoint;
    }

    public String getType() {
        return type;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getSiteid() {
        return siteid;
    }

    public String getPalytime() {
        return palytime;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
