/*
 * Plays the video at the given path with standard media controls, and offers a delete button that
 * finishes returning the position it was passed.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drabetro.cloud.activities.ScreenActivity;
import com.suzhou.release.R;

/**
 * Plays the chosen "path". Delete returns the "position" it was given.
 */
public class NewsBrokeVideoActivity extends ScreenActivity {

    @Override
    protected void addViews(Bundle savedInstanceState) {
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        addFilling(videoView);
        addButton(R.string.scr_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", 0)));
                finish();
            }
        });
        // Called before the view is laid out; VideoView holds playback until its surface and the
        // media are ready.
        videoView.start();
    }
}
