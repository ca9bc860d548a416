/*
 * Top item of a special page, collected by SpecialLocalDealEntity as its top items. It carries
 * toptype and type as ints; thumb, stream, title, desc, link, imgurl, content id and tags as
 * strings; and a theme color. Every field except themecolor has both getter and setter.
 */
package com.drabetro.cloud.entities;

public class SpecialEntity {
    /**
     * A single string rather than a list, so any separation of several tags is up to its producer.
     */
    private String tags;
    private int toptype;
    private int type;
    private String thumb;
    private String stream;
    private String title;
    private String desc;
    private String link;
    private String imgurl;
    private String contentid;
    private String themecolor;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getToptype() {
        return toptype;
    }

    public void setToptype(int toptype) {
        this.toptype = toptype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    /**
     * No getter exists here, so a value written through this setter can't be read back from this
     * class. SpecialItemListEntity does expose its own themecolor.
     */
    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }
}
