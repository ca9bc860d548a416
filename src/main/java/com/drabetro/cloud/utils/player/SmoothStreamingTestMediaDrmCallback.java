package com.drabetro.cloud.utils.player;

/**
 * DRM callback for SmoothStreaming test content; only its constructor is used.
 */
public class SmoothStreamingTestMediaDrmCallback {

    public SmoothStreamingTestMediaDrmCallback() {
    }
}
