package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * Renderer builder for DASH streams; only its type and constructor are used.
 */
public class DashRendererBuilder implements VideoPlayer.RendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
    }
}
