package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.suzhou.release.R;

/**
 * Confirming saves the city name under "name", which LocalFragment reads on resume, and closes.
 */
public class ChangeLocalCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText cityEdit = new EditText(this);
        cityEdit.setHint(R.string.scr_city_hint);
        layout.addView(cityEdit);
        Button confirm = new Button(this);
        confirm.setText(R.string.scr_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmlUtils.getInstance(ChangeLocalCityActivity.this).saveKey("name", cityEdit.getText().toString());
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
