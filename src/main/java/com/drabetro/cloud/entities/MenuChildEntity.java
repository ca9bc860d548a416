/*
 * Serializable menu child holding menu, list, site and parent ids. It also has slider and content
 * references that each carry only an id.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class MenuChildEntity implements Serializable {
    private String menuid;
    private int listid;
    private String siteid;
    private Slider slider;
    private Content content;
    private String parentid;

    public String getMenuid() {
        return menuid;
    }

    public int getListid() {
        return listid;
    }

    public String getSiteid() {
        return siteid;
    }

    public Slider getSlider() {
        return slider;
    }

    public Content getContent() {
        return content;
    }

    public String getParentid() {
        return parentid;
    }

    /**
     * Nested types are Serializable too; otherwise serializing a parent with a non-null slider or
     * content would throw NotSerializableException.
     */
    public static class Slider implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class Content implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
