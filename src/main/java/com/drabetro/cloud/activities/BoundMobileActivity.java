// Stand-in for binding a mobile number by SMS (a sign-in service, not rebuilt): returns the typed number.
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.suzhou.release.R;

/**
 * Confirming returns "mobile".
 */
public class BoundMobileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText mobileEdit = new EditText(this);
        mobileEdit.setHint(R.string.scr_mobile_hint);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mobileEdit);
        Button confirm = new Button(this);
        confirm.setText(R.string.scr_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("mobile", mobileEdit.getText().toString()));
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
