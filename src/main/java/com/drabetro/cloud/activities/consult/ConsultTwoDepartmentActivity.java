package com.drabetro.cloud.activities.consult;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.suzhou.release.R;

public class ConsultTwoDepartmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.scr_title_department);
        setContentView(title);
    }
}
