package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * Renderer builder for HLS streams; only its type and constructor are used.
 */
public class HlsRendererBuilder implements VideoPlayer.RendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
    }
}
