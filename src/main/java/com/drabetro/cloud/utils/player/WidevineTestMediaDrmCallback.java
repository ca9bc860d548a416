package com.drabetro.cloud.utils.player;

/**
 * DRM callback for Widevine test content; only its constructor is used.
 */
public class WidevineTestMediaDrmCallback {

    public WidevineTestMediaDrmCallback(String userName, String password) {
    }
}
