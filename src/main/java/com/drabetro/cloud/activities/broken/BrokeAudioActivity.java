package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suzhou.release.R;

/**
 * Plays the recorded "path". Delete returns the "position" it was given.
 */
public class BrokeAudioActivity extends Activity implements View.OnClickListener {
    private Button playButton;
    private Button deleteButton;
    private TextView stateText;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        stateText = new TextView(this);
        stateText.setText(getString(R.string.scr_seconds, getIntent().getIntExtra("time", 0)));
        layout.addView(stateText);
        playButton = new Button(this);
        playButton.setText(R.string.scr_play);
        playButton.setOnClickListener(this);
        layout.addView(playButton);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.scr_delete);
        deleteButton.setOnClickListener(this);
        layout.addView(deleteButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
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
                player.prepare();
                player.start();
            } catch (Exception e) {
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
