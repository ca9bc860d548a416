// Stand-in for the sign-in service (not rebuilt): stores an account with the typed member id.
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.suzhou.release.R;

/**
 * Confirming stores the account through AccountUtils and closes.
 */
public class LoginActivity extends ScreenActivity {

    @Override
    protected void addViews(Bundle savedInstanceState) {
        final EditText memberEdit = addEdit(R.string.scr_memberid_hint);
        addButton(R.string.scr_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountEntity entity = new AccountEntity();
                entity.setMemberid(memberEdit.getText().toString());
                AccountUtils.setAccountEntity(LoginActivity.this, entity);
                finish();
            }
        });
    }
}
