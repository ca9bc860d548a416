/*
 * Shows a consultation video as a thumbnail with a centred label. If the video is marked ready,
 * the first tap replaces the thumbnail and label with a player streaming the url, and later taps
 * do nothing. Leaving the window stops playback.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.suzhou.release.R;

/**
 * A video of a consultation: its thumbnail, and a tap plays it in place once it is ready.
 */
public class ConsultDetailVideoView extends FrameLayout implements View.OnClickListener {
    /**
     * Whether the video can be played. It is fixed at construction and chooses both the label text
     * and what a tap does.
     */
    private boolean success;
    private String url;
    private ImageView thumbView;
    private TvExoplayerView playerView;

    public ConsultDetailVideoView(Context context, boolean isLocal, int width, int height, boolean success, String url) {
        super(context);
        this.success = success;
        this.url = url;
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView playText = new TextView(context);
        playText.setText(success ? R.string.views_play : R.string.views_not_ready);
        playText.setTextColor(Color.WHITE);
        playText.setBackgroundColor(0x99000000);
        playText.setPadding(24, 12, 24, 12);
        addView(playText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setThumb(String thumb, int index) {
        // Loads thumb into the thumbnail view, with a placeholder drawable shown until the image
        // arrives.
        ImageLoaderUtils.loadImage(getContext(), thumb, thumbView, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
    }

    @Override
    public void onClick(View v) {
        // When the video is not ready, a tap only shows a toast and no player is made.
        if (!success) {
            ToastUtils.show(getContext(), getContext().getString(R.string.views_not_ready));
            return;
        }
        // A non-null playerView also means the video was already started, so repeated taps build
        // no second player.
        if (playerView == null) {
            // Removes the thumbnail and label so the player fills the frame alone.
            removeAllViews();
            playerView = new TvExoplayerView(getContext());
            addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            playerView.playUrlLive(url, "", false);
            playerView.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // playerView is null when the video was never tapped, so there is nothing to stop.
        if (playerView != null) {
            playerView.stopUserPlayback();
        }
    }
}
