/*
 * A white-on-blue text tile for an audio attachment, showing a length text that the caller
 * supplies.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import com.suzhou.release.R;

/**
 * An audio attachment tile showing the length of the recording.
 */
public class AudioItemView extends TextView {

    public AudioItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(24, 16, 24, 16);
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.color_2589ff));
    }

    public void setAudioTime(String audioTime) {
        // audioTime is used as the format argument of views_audio_length, so it is shown exactly
        // as given, with no unit conversion here.
        setText(getContext().getString(R.string.views_audio_length, audioTime));
    }
}
