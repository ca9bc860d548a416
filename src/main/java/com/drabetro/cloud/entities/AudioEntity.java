/*
 * Mutable holder of an audio clip's file path and duration; audioTime defaults to 0 and path to
 * null until set.
 */
package com.drabetro.cloud.entities;

public class AudioEntity {
    private int audioTime;
    private String path;

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
