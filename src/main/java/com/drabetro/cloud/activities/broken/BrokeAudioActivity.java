/*
 * Shows a recording's duration with play and delete buttons. The first play click creates and
 * prepares a MediaPlayer for the path, later clicks pause or resume it, and delete finishes
 * returning the position it was given. The player is released after a failed start and in
 * onDestroy.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.cloud.activities.ScreenActivity;
import com.suzhou.release.R;

/**
 * Plays the recorded "path". Delete returns the "position" it was given.
 */
public class BrokeAudioActivity extends ScreenActivity implements View.OnClickListener {
    private Button deleteButton;
    private TextView stateText;
    private MediaPlayer player;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        // The duration is shown as the "time" extra, 0 when absent.
        stateText = addText(getString(R.string.scr_seconds, getIntent().getIntExtra("time", 0)));
        addButton(R.string.scr_play, this);
        deleteButton = addButton(R.string.scr_delete, this);
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is compared, so any other click acts as play.
        if (v == deleteButton) {
            setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", 0)));
            finish();
        } else if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else {
            player = new MediaPlayer();
            try {
                player.setDataSource(getIntent().getStringExtra("path"));
                // prepare() is synchronous, so the file is loaded on the UI thread before start.
                player.prepare();
                player.start();
            } catch (Exception e) {
                // Releasing and nulling the player lets the next click try again with a fresh one.
                player.release();
                player = null;
                stateText.setText(R.string.scr_play_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
