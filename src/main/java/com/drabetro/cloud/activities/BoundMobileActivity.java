// Stand-in for binding a mobile number by SMS (a sign-in service, not rebuilt): returns the typed number.
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.suzhou.release.R;

/**
 * Confirming returns "mobile".
 */
public class BoundMobileActivity extends ScreenActivity {

    @Override
    protected void addViews(Bundle savedInstanceState) {
        final EditText mobileEdit = addEdit(R.string.scr_mobile_hint);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addButton(R.string.scr_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("mobile", mobileEdit.getText().toString()));
                finish();
            }
        });
    }
}
