// Stand-in for the TextureView video player library: an HLS video source.
package jp.satorufujiwara.player.b;

import android.net.Uri;

import jp.satorufujiwara.player.g;

public class d {

    public static g.Builder a(Uri uri, String userAgent) {
        return new g.Builder(uri, userAgent);
    }
}
