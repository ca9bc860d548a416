package com.drabetro.cloud.utils.player;

import android.content.Context;
import android.net.Uri;

/**
 * Renderer builder for plain media files; only its type and constructor are used.
 */
public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
    }
}
