/*
 * Slide entry whose content id, title, thumb, app id and url are readable. menuID can only be
 * written here, so a slide can be tagged with a menu but not read back.
 */
package com.drabetro.cloud.entities;

public class SlideNewItem {
    private String contentid;
    private String title;
    private String thumb;
    private int appid;
    private String url;
    private int menuID;

    public String getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getAppid() {
        return appid;
    }

    public String getUrl() {
        return url;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }
}
