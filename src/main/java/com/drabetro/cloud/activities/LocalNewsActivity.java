package com.drabetro.cloud.activities;

import android.os.Bundle;

import com.drabetro.cloud.fragments.LocalFragment;

/**
 * Hosts LocalFragment with the intent's "entity" (a MenuChildEntity).
 */
public class LocalNewsActivity extends ScreenActivity {

    @Override
    protected void addViews(Bundle savedInstanceState) {
        addFragment(new LocalFragment(), savedInstanceState);
    }
}
