/*
 * Pairs a type string with its data, either an image entry or a video id; data is typed Object so
 * both constructors fit one field.
 */
package com.drabetro.cloud.entities;

public class BrokeDataInfoEntity {
    private String type;
    private Object data;

    public BrokeDataInfoEntity(String type, BrokeImageDataEntity data) {
        this.type = type;
        this.data = data;
    }

    public BrokeDataInfoEntity(String type, String vid) {
        this.type = type;
        this.data = vid;
    }
}
