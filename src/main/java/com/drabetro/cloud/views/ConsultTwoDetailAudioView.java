/*
 * A tap-to-play tile for one consultation audio. The tile does nothing until setPlayer gives it a
 * MediaPlayer and url. The first tap loads the url asynchronously and the prepared listener starts
 * playback; later taps pause and resume.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.suzhou.release.R;
import java.io.IOException;

/**
 * One audio of a consultation: shows its length, and a tap plays or pauses it on the given player.
 */
public class ConsultTwoDetailAudioView extends TextView implements View.OnClickListener {
    private boolean success;
    private MediaPlayer player;
    private String url;
    /**
     * Set by the prepared listener. Once it is true, a tap resumes with start() instead of loading
     * the url again.
     */
    private boolean prepared;

    public ConsultTwoDetailAudioView(Context context, boolean success, int index, int playtime) {
        super(context);
        this.success = success;
        setPadding(24, 16, 24, 16);
        setTextColor(Color.WHITE);
        // The tile is grey when the audio is not ready and blue when it is.
        setBackgroundColor(getResources().getColor(success ? R.color.color_2589ff : R.color.color_cccccc));
        setText(success ? context.getString(R.string.views_audio_length, String.valueOf(playtime))
                : context.getString(R.string.views_not_ready));
        setOnClickListener(this);
    }

    public void setPlayer(MediaPlayer player, String url) {
        this.player = player;
        this.url = url;
        // Replaces any prepared listener already on this player, so if several tiles share one
        // player, only the tile that called setPlayer last is marked prepared.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored when the audio is not ready or no player has been given yet.
        if (!success || player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else if (prepared) {
            player.start();
        } else {
            try {
                // reset returns the player to its idle state, which setDataSource requires
                // whatever the player held before.
                player.reset();
                player.setDataSource(url);
                player.prepareAsync();
            } catch (IOException e) {
                // A failed setDataSource shows a toast. prepared stays false, so the next tap
                // tries loading again.
                ToastUtils.show(getContext(), getContext().getString(R.string.views_play_failed));
            }
        }
    }

    /**
     * Pauses without clearing prepared, so a later tap resumes from the same point.
     */
    public void pauseAudio() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
