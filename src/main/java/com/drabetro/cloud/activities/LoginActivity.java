// Stand-in for the sign-in service (not rebuilt): stores an account with the typed member id.
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.suzhou.release.R;

/**
 * Confirming stores the account through AccountUtils and closes.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText memberEdit = new EditText(this);
        memberEdit.setHint(R.string.scr_memberid_hint);
        layout.addView(memberEdit);
        Button confirm = new Button(this);
        confirm.setText(R.string.scr_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountEntity entity = new AccountEntity();
                entity.setMemberid(memberEdit.getText().toString());
                AccountUtils.setAccountEntity(LoginActivity.this, entity);
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
