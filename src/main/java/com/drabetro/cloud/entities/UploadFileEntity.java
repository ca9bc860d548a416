/*
 * Upload descriptor: the constructor sets path, type and index once, and only getters follow.
 */
package com.drabetro.cloud.entities;

public class UploadFileEntity {
    private String path;
    private String type;
    private int index;

    public UploadFileEntity(String path, String type, int index) {
        this.path = path;
        this.type = type;
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
