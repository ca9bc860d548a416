/*
 * Serializable news list item, used in MenuListEntity pages, LocalDealEntity, NewsItemEntity and
 * ConsultDetailEntity's related list. Most core fields have both getter and setter. images, pv,
 * timepoint and type can only be written here. wapurl, poster_id, video, audio_url, the live
 * fields and thumb_ratio can only be read, so the shown code can't change them on an instance.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class NewItem implements Serializable {
    private int appid;
    private String contentid;
    private String siteid;
    private String title;
    private String url;
    /**
     * A list of thumbnails kept beside the single thumb string; either may be null independently.
     */
    private List<String> thumbs;
    private String images;
    /**
     * An int here, while rootMenuId below is a string; convert when comparing the two.
     */
    private int menuID;
    private String rootMenuId;
    /**
     * Read mark as an int, default 0. NewReadedItem pairs a contentid with the same kind of int.
     */
    private int isReaded;
    private String summary;
    private String thumb;
    private String comments;
    private String created;
    private String palytime;
    private String pv;
    private String timepoint;
    /**
     * Held as a string, unlike CollectData where type is an int.
     */
    private String type;
    private String wapurl;
    private String poster_id;
    private String video;
    private String audio_url;
    private String live_is_start;
    private String live_starttime;
    private String live_stat;
    private String thumb_ratio;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * Write-only: there is no getter for images in this class.
     */
    public void setImages(String images) {
        this.images = images;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getRootMenuId() {
        return rootMenuId;
    }

    public void setRootMenuId(String rootMenuId) {
        this.rootMenuId = rootMenuId;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPalytime() {
        return palytime;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setTimepoint(String timepoint) {
        this.timepoint = timepoint;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * From here on, the getters have no matching setters, so these values stay as filled from
     * outside.
     */
    public String getWapurl() {
        return wapurl;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public String getVideo() {
        return video;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getLive_is_start() {
        return live_is_start;
    }

    public String getLive_starttime() {
        return live_starttime;
    }

    public String getLive_stat() {
        return live_stat;
    }

    public String getThumb_ratio() {
        return thumb_ratio;
    }
}
