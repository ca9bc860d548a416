// Stand-in for the TextureView video player library: a video source, its address and user agent.
package jp.satorufujiwara.player;

import android.net.Uri;

public abstract class g {

    final Uri uri;
    final String userAgent;

    protected g(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }
}
