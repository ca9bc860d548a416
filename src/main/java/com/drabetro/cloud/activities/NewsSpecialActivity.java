/*
 * Shows a title line above NewsSpecialFragment and fills that line in when onSpecialInfo is called
 * with the special's details.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.cloud.fragments.NewsSpecialFragment;

/**
 * Hosts NewsSpecialFragment with the intent's "entity" (a NewItem) and shows the special's title.
 */
public class NewsSpecialActivity extends ScreenActivity implements NewsSpecialFragment.SpecialInfoListener {
    private TextView titleText;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        // Starts empty and is added before the fragment so it sits above it.
        titleText = addText("");
        addFragment(new NewsSpecialFragment(), savedInstanceState);
    }

    @Override
    public void onSpecialInfo(String contentId, String linkUrl, String descText, String imageUrl, String titleText) {
        // The parameter shadows the field, so "this." is needed to reach the TextView.
        this.titleText.setText(titleText);
    }
}
