/*
 * Record of a collected item, the row type CollectApi asks DaoManager for under the "collect"
 * name. It has no getters: values go in through the eleven-argument constructor, and the later
 * fields only through their setters. The type is an int here, while NewItem keeps type as a
 * string.
 */
package com.drabetro.cloud.entities;

public class CollectData {
    private String contentid;
    private String title;
    private String summary;
    private String thumb;
    private int appid;
    private String comments;
    private int menuID;
    private String images;
    private String wapurl;
    private String palytime;
    /**
     * CollectApi.isCollected matches this column together with contentid, passing an empty string
     * when the caller's site id is null.
     */
    private String siteid;
    private String created;
    private String poster_id;
    private String video;
    private String audio_url;
    private String live_is_start;
    private String live_starttime;
    private String live_stat;
    private String thumb_ratio;
    private int type;

    /**
     * Leaves every string null and every int 0.
     */
    public CollectData() {
    }

    /**
     * Covers only the first eleven fields. created, poster_id, video, audio_url, the three live
     * fields, thumb_ratio and type stay null or 0 until their setters are called.
     */
    public CollectData(String contentid, String title, String summary, String thumb, int appid, String comments, int menuID, String images, String wapurl, String palytime, String siteid) {
        this.contentid = contentid;
        this.title = title;
        this.summary = summary;
        this.thumb = thumb;
        this.appid = appid;
        this.comments = comments;
        this.menuID = menuID;
        this.images = images;
        this.wapurl = wapurl;
        this.palytime = palytime;
        this.siteid = siteid;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setLive_is_start(String live_is_start) {
        this.live_is_start = live_is_start;
    }

    public void setLive_starttime(String live_starttime) {
        this.live_starttime = live_starttime;
    }

    public void setLive_stat(String live_stat) {
        this.live_stat = live_stat;
    }

    public void setThumb_ratio(String thumb_ratio) {
        this.thumb_ratio = thumb_ratio;
    }

    public void setType(int type) {
        this.type = type;
    }
}
