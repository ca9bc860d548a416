package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * Renderer builder for SmoothStreaming streams; only its type and constructor are used.
 */
public class SmoothStreamingRendererBuilder implements VideoPlayer.RendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
    }
}
