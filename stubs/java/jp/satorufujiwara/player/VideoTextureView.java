// Stand-in for the TextureView video player library: the view the video would be drawn on.
package jp.satorufujiwara.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
