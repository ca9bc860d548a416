// Stand-in for the TextureView video player library: a plain (progressive) video source.
package jp.satorufujiwara.player.a;

import android.net.Uri;

import jp.satorufujiwara.player.g;

public class c {

    public static g.Builder a(Uri uri, String userAgent) {
        return new g.Builder(uri, userAgent);
    }
}
