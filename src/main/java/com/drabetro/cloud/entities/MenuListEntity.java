/*
 * Menu list page made of three parts: a location header, one page of news in NewsList, and the
 * slide entries in a SlideNewsEntity. Each part is null when absent.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class MenuListEntity {
    private Location location;
    private NewsList list;
    private SlideNewsEntity slide;

    public Location getLocation() {
        return location;
    }

    public NewsList getList() {
        return list;
    }

    public SlideNewsEntity getSlide() {
        return slide;
    }

    /**
     * Location header with area name, weather, degrees and a thumb, all held as strings.
     */
    public static class Location {
        private String areaname;
        private String weather;
        private String degrees;
        private String thumb;

        public String getAreaname() {
            return areaname;
        }

        public String getWeather() {
            return weather;
        }

        public String getDegrees() {
            return degrees;
        }

        public String getThumb() {
            return thumb;
        }
    }

    /**
     * One page of news. nextpage and total arrive with the page's NewItem list. Nothing assigns
     * them here, so an unfilled page reports false, 0 and null.
     */
    public static class NewsList {
        private boolean nextpage;
        private int total;
        private List<NewItem> lists;

        public boolean isNextpage() {
            return nextpage;
        }

        public int getTotal() {
            return total;
        }

        public List<NewItem> getLists() {
            return lists;
        }
    }
}
