// Stand-in for ExoPlayer v1's MediaCodecUtil: only holds its decoder query error type.
package com.google.android.exoplayer;

import java.io.IOException;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends IOException {
    }
}
