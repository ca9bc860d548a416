// Stand-in for the TextureView video player library: a video source, its address and user agent.
package jp.satorufujiwara.player;

import android.net.Uri;

public class VideoSource {

    final Uri uri;
    final String userAgent;

    VideoSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    public static class Builder {
        private final Uri uri;
        private final String userAgent;

        public Builder(Uri uri, String userAgent) {
            this.uri = uri;
            this.userAgent = userAgent;
        }

        // nothing is buffered here
        public Builder bufferSegmentSize(int size) {
            return this;
        }

        // nothing is buffered here
        public Builder bufferSegmentCount(int count) {
            return this;
        }

        public VideoSource build() {
            return new VideoSource(uri, userAgent);
        }
    }
}
