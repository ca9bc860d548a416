/*
 * File record holding an identifier, path, id, url and vid. Only the identifier and path have
 * setters; id, url and vid are read-only here and null unless filled elsewhere.
 */
package com.drabetro.cloud.entities;

public class FileEntity {
    private String file_identifier;
    private String path;
    private String id;
    private String url;
    private String vid;

    public String getFile_identifier() {
        return file_identifier;
    }

    public void setFile_identifier(String file_identifier) {
        this.file_identifier = file_identifier;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }
}
