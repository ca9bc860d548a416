// Stand-in for ExoPlayer v1's MediaCodecTrackRenderer: only holds its decoder error type.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {
        public String decoderName;
        public boolean secureDecoderRequired;
        public String mimeType;
    }
}
