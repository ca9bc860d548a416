/*
 * A plain value holder that carries an owner string and whether its video is playing.
 */
package com.drabetro.common;

public class EBVideoPlayStatusEntity {
    public String owner;
    public boolean isPlaying;

    public EBVideoPlayStatusEntity(String owner, boolean isPlaying) {
        this.owner = owner;
        this.isPlaying = isPlaying;
    }
}
