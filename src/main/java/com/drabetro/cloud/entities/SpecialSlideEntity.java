/*
 * Slide of a special page. Content id, title, app id, creation time, thumb, url, pv and type are
 * readable. qtime is a float that can be read and replaced, and specialid can only be set.
 */
package com.drabetro.cloud.entities;

public class SpecialSlideEntity {
    private String contentid;
    private String title;
    private int appid;
    private String created;
    private String thumb;
    private String url;
    private String pv;
    private String type;
    private float qtime;
    /**
     * Write-only: setSpecialid exists but there is no getter.
     */
    private String specialid;

    public String getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public int getAppid() {
        return appid;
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

    public String getType() {
        return type;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }
}
