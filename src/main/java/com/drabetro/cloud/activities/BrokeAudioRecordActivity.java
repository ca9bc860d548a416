/*
 * Drives a MediaRecorder from start and stop buttons, writing AAC audio into an MPEG-4 file; a
 * non-null recorder marks a recording in progress. Start first asks for the microphone permission
 * when it is missing, and the user must tap again after granting it. A successful stop returns the
 * file path and rounded length to the caller, while a failure shows in the state text and leaves
 * the screen open.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.suzhou.release.R;

import java.io.File;

/**
 * Records from the microphone into the app's files dir. Stop returns "path" and "time" (seconds).
 */
public class BrokeAudioRecordActivity extends ScreenActivity implements View.OnClickListener {
    private Button startButton;
    private Button stopButton;
    private TextView stateText;
    private MediaRecorder recorder;
    private String path;
    private long startTime;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        stateText = addText("");
        startButton = addButton(R.string.scr_start, this);
        stopButton = addButton(R.string.scr_stop, this);
    }

    @Override
    public void onClick(View v) {
        // A recorder that is already present makes repeated start taps do nothing.
        if (v == startButton && recorder == null) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                return;
            }
            // The current time in the name keeps each recording in its own file.
            path = new File(getFilesDir(), "audio_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
            recorder = new MediaRecorder();
            // The calls must stay in this order: source, format, encoder, output file, then
            // prepare and start, or MediaRecorder throws IllegalStateException.
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(path);
                recorder.prepare();
                recorder.start();
                startTime = SystemClock.elapsedRealtime();
                stateText.setText(R.string.scr_recording);
            } catch (Exception e) {
                recorder.release();
                recorder = null;
                stateText.setText(R.string.scr_record_failed);
            }
        } else if (v == stopButton && recorder != null) {
            // Elapsed seconds rounded to the nearest: 2400 ms gives 2.4, which rounds to 2, and
            // 2600 ms gives 3.
            int time = Math.round((SystemClock.elapsedRealtime() - startTime) / 1000f);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after the start leaves no valid file.
                recorder.release();
                recorder = null;
                stateText.setText(R.string.scr_record_failed);
                return;
            }
            recorder.release();
            recorder = null;
            setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("time", time));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during a recording releases the recorder and frees the microphone; the partial
        // file is left in place.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
