package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.drabetro.cloud.fragments.LocalFragment;
import com.suzhou.release.R;

/**
 * Hosts LocalFragment with the intent's "entity" (a MenuChildEntity).
 */
public class LocalNewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.scr_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("entity", getIntent().getSerializableExtra("entity"));
            LocalFragment fragment = new LocalFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.scr_fragment_container, fragment).commit();
        }
    }
}
