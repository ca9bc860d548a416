// Stand-in for the TextureView video player library: an HLS video source.
package jp.satorufujiwara.player.hls;

import android.net.Uri;

import jp.satorufujiwara.player.VideoSource;

public class HlsVideoSource {

    public static VideoSource.Builder newBuilder(Uri uri, String userAgent) {
        return new VideoSource.Builder(uri, userAgent);
    }
}
