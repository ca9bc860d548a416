/*
 * Serializable holder for a list of id-and-name items; no code here assigns either level, so an
 * unfilled instance returns a null list and null strings.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class BrokeMenuEntity implements Serializable {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
