/*
 * News detail with content id, title, summary, share url, share image and a comment switch. Title,
 * summary and share image are write-only here, while contentid and comment_on are read-only. Only
 * share_url can be both read and written.
 */
package com.drabetro.cloud.entities;

public class NewsDetailEntity {
    private String contentid;
    private String title;
    private String summary;
    private String share_url;
    private String share_image;
    private boolean comment_on;

    public String getContentid() {
        return contentid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public boolean isComment_on() {
        return comment_on;
    }
}
