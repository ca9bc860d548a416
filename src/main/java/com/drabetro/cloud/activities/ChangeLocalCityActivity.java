/*
 * Shows one text field and a confirm button for choosing a local city by name.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.suzhou.release.R;

/**
 * Confirming saves the city name under "name", which LocalFragment reads on resume, and closes.
 */
public class ChangeLocalCityActivity extends ScreenActivity {

    @Override
    protected void addViews(Bundle savedInstanceState) {
        final EditText cityEdit = addEdit(R.string.scr_city_hint);
        addButton(R.string.scr_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved exactly as typed, with no check, so an empty field stores an
                // empty name.
                XmlUtils.getInstance(ChangeLocalCityActivity.this).saveKey("name", cityEdit.getText().toString());
                finish();
            }
        });
    }
}
