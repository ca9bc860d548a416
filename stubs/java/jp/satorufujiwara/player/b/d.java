// Stand-in for the TextureView video player library: an HLS video source and its builder.
package jp.satorufujiwara.player.b;

import android.net.Uri;

import jp.satorufujiwara.player.g;

public class d extends g {

    private d(Uri uri, String userAgent) {
        super(uri, userAgent);
    }

    public static Builder a(Uri uri, String userAgent) {
        return new Builder(uri, userAgent);
    }

    public static class Builder {
        private final Uri uri;
        private final String userAgent;

        Builder(Uri uri, String userAgent) {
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
            return new d(uri, userAgent);
        }
    }
}
