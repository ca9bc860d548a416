// Stand-in for the TextureView video player library: a video source, its address and user agent.
package jp.satorufujiwara.player;

import android.net.Uri;

public class g {

    final Uri uri;
    final String userAgent;

    g(Uri uri, String userAgent) {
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

        // buffer segment size: nothing is buffered here
        public Builder a(int size) {
            return this;
        }

        // buffer segment count: nothing is buffered here
        public Builder b(int count) {
            return this;
        }

        public g a() {
            return new g(uri, userAgent);
        }
    }
}
