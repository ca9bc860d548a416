/*
 * Id and address of one image, fixed at construction; no accessors are declared.
 */
package com.drabetro.cloud.entities;

public class BrokeImageDataEntity {
    private String id;
    private String url;

    public BrokeImageDataEntity(String id, String url) {
        this.id = id;
        this.url = url;
    }
}
