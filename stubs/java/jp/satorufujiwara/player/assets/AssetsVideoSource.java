// Stand-in for the TextureView video player library: a plain (progressive) video source.
package jp.satorufujiwara.player.assets;

import android.net.Uri;

import jp.satorufujiwara.player.VideoSource;

public class AssetsVideoSource {

    public static VideoSource.Builder newBuilder(Uri uri, String userAgent) {
        return new VideoSource.Builder(uri, userAgent);
    }
}
