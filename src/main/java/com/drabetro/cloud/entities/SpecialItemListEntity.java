/*
 * Special page response holding a Toparea header and a list of tag groups. Each group holds a tag
 * and its SpecialNewsEntity entries. Page-level desc, type, link, thumb, title, content id, theme
 * color and qtime sit alongside. All members are read-only here and return null, 0 or 0.0 when
 * absent.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SpecialItemListEntity {
    private Toparea toparea;
    /**
     * A float, the same type SpecialSlideEntity uses for its qtime.
     */
    private float qtime;
    private String desc;
    private int type;
    private List<TagListEntity> list;
    private String link;
    private String thumb;
    private String title;
    private String contentid;
    private String themecolor;

    public Toparea getToparea() {
        return toparea;
    }

    public float getQtime() {
        return qtime;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public List<TagListEntity> getList() {
        return list;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getContentid() {
        return contentid;
    }

    public String getThemecolor() {
        return themecolor;
    }

    /**
     * Header block. Its thumbs list reuses SpecialSlideEntity, the type SpecialLocalDealEntity
     * keeps as its slides.
     */
    public static class Toparea {
        private int toptype;
        private String thumb;
        private List<SpecialSlideEntity> thumbs;
        private String stream;
        private String title;

        public int getToptype() {
            return toptype;
        }

        public String getThumb() {
            return thumb;
        }

        public List<SpecialSlideEntity> getThumbs() {
            return thumbs;
        }

        public String getStream() {
            return stream;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Groups news entries under one tag string. SpecialNewsEntity also has its own settable tag,
     * so an entry can carry the group tag itself.
     */
    public static class TagListEntity {
        private List<SpecialNewsEntity> lists;
        private String tag;

        public List<SpecialNewsEntity> getLists() {
            return lists;
        }

        public String getTag() {
            return tag;
        }
    }
}
